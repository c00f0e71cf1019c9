// Stand-in for the MagicIndicator library: the mark under the selected tab, given that tab's left and right edges.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    void onPageSelected(int left, int right);
}
