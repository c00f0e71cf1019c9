/*
 * Hosts the library's screens in one activity. On a fresh start it reads the int "type" extra,
 * which defaults to 100: for 100 it pushes y with the intent extras, for 300 it pushes x with no
 * arguments, and for any other value it pushes nothing. On Android 6.0 and later, while j.K() is
 * false, it calls j.d(true) and then requests the runtime permissions not yet granted. Granted
 * results then call g_2.d().h() for location and j.B() for phone state.
 */
package com.bugtags.library;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.bugtags.library.obfuscated.a_2;
import com.bugtags.library.obfuscated.e_2;
import com.bugtags.library.obfuscated.g_2;
import com.bugtags.library.obfuscated.j;
import com.bugtags.library.obfuscated.x;
import com.bugtags.library.obfuscated.y;

import java.util.ArrayList;
import java.util.List;

public class BugtagsActivity extends a_2 {

	private static final boolean DEBUG = true;
	
	
	//android6.0运行时权限
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.btg_activity);
		
		// A recreated activity (savedInstanceState non-null) pushes no fragment here, so only a
		// fresh launch adds one.
		if(savedInstanceState == null) {
			if(getIntent() != null) {
				int fragmentType = getIntent().getIntExtra("type", 100);
				switch(fragmentType){
				case 100:
					pushFragmentToPushStack(y.class, getIntent().getExtras(),
							false, 0);
					break;
				case 300:
					pushFragmentToPushStack(x.class, null,
							false, 0);
					break;
				}
			}
		}
		//android6.0运行时权限请求
		askPermission();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void askPermission()
	{
		// The API 23 check is needed because checkSelfPermission and requestPermissions exist on
		// Activity only from that level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !j.K())
		{
			j.d(true);
			
			List<String> permissions = new ArrayList<String>();
			// Location permissions are asked only while j.isTrackingLocation() is true.
			if (j.isTrackingLocation())
			{
				addPermission(permissions, "android.permission.ACCESS_COARSE_LOCATION");
				addPermission(permissions, "android.permission.ACCESS_FINE_LOCATION");
			}
			addPermission(permissions, "android.permission.READ_PHONE_STATE");
			addPermission(permissions, "android.permission.READ_EXTERNAL_STORAGE");
			addPermission(permissions, "android.permission.WRITE_EXTERNAL_STORAGE");

			// When every permission is already granted the list is empty and no system dialog is
			// shown.
			if (permissions.size() > 0)
			{
				requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			}
		}
	}

	private void addPermission(List<String> permissions, String permissionName)
	{
		if (checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED)
		{
			permissions.add(permissionName);
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
			{
				// Results are checked one at a time. If both location permissions are granted,
				// g_2.d().h() runs twice.
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int grantResult = grantResults[i];
					if (j.isTrackingLocation() &&
							(permission.equals("android.permission.ACCESS_COARSE_LOCATION") &&
									grantResult == PackageManager.PERMISSION_GRANTED ||
									permission.equals("android.permission.ACCESS_FINE_LOCATION") &&
											grantResult == PackageManager.PERMISSION_GRANTED))
					{
						g_2.d().h();
					}
					if (permission.equals("android.permission.READ_PHONE_STATE") &&
							grantResult == PackageManager.PERMISSION_GRANTED)
					{
						j.B();
					}
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onStackEmpty(e_2 fragmentService) {
		// Once the last fragment leaves the stack there is nothing left to show, so the activity
		// closes.
		super.onStackEmpty(fragmentService);
		finish();
	}
}
