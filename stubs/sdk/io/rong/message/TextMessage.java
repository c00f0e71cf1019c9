package io.rong.message;

public class TextMessage {
}
