package io.lunar.calendar.model;

public class LunarDate {
}
