// Stand-in for the RongCloud IM SDK: the notice that the peer read the conversation.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ReadReceiptMessage extends MessageContent {
}
