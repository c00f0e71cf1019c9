/*
 * Wraps a MiniToolGuestMember with an index string and a sortKey string, all set once in the
 * constructor.
 */
package com.selnoto.android.model;

import com.selnoto.common.mini.domain.MiniToolGuestMember;

public class GuestWrapper {
	public MiniToolGuestMember guest;
	public String index;
	public String sortKey;

	public GuestWrapper(MiniToolGuestMember guest, String index, String sortKey) {
		this.guest = guest;
		this.index = index;
		this.sortKey = sortKey;
	}

}
