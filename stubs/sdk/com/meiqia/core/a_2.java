package com.meiqia.core;

public class a_2 {
}
