package io.rong.message;

public class ReadReceiptMessage {
}
