package com.selnoto.android.model;

import java.io.Serializable;

public class Contact implements Serializable {
}
