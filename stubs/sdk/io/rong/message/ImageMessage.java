package io.rong.message;

public class ImageMessage {
}
