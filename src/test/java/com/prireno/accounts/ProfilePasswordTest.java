package com.prireno.accounts;

import android.widget.EditText;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.personal.PersonalEditActivity;
import com.selnoto.android.ui.personal.PersonalResetPasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class ProfilePasswordTest extends MineTest {

    @Test
    public void changesThePasswordWithTheSmsCode() {
        HomeActivity home = mineTab("13900000041");
        PersonalEditActivity edit = open(home, R.id.home_mine_avatar_layout, PersonalEditActivity.class);
        PersonalResetPasswordActivity reset = open(edit, R.id.personal_edit_reset_password_layout, PersonalResetPasswordActivity.class);
        reset.findViewById(R.id.tv_get_code).performClick();
        waitFor("the code", () -> store.table("verificationCode").first(c -> "13900000041".equals(c.getString("mobile"))) != null);
        String code = store.table("verificationCode").first(c -> "13900000041".equals(c.getString("mobile"))).getString("code");

        ((EditText) reset.findViewById(R.id.et_code)).setText(code.equals("111111") ? "222222" : "111111");
        ((EditText) reset.findViewById(R.id.et_password)).setText("newpass1");
        reset.findViewById(R.id.tv_ok).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(overlay()));
        assertEquals("pass1234", user.getString("password"));

        ((EditText) reset.findViewById(R.id.et_code)).setText(code);
        reset.findViewById(R.id.tv_ok).performClick();
        waitFor("the reset", reset::isFinishing);
        assertEquals("newpass1", user.getString("password"));
    }

    private static String overlay() {
        return ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }
}
