// Stand-in for the Taobao TAE trade SDK: look of its item pages.
package com.taobao.tae.sdk.webview;

public class TaeWebViewUiSettings {
}
