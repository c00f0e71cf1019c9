// Stand-in for the Umeng update SDK: what the update server answered.
package com.umeng.update;

public class UpdateResponse {
}
