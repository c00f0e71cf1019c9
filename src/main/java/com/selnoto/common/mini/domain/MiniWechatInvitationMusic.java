package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniWechatInvitationMusic implements Serializable {
}
