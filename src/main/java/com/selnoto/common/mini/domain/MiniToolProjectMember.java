package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniToolProjectMember implements Serializable {
}
