package com.meiqia.meiqiasdk.g;

public class l {
}
