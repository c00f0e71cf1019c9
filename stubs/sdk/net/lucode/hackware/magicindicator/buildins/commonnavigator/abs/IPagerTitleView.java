package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public class IPagerTitleView {
}
