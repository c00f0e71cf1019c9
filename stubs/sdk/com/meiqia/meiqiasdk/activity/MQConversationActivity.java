package com.meiqia.meiqiasdk.activity;

public class MQConversationActivity {
}
