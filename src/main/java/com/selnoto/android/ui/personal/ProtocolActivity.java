/*
 * Shows the service agreement. It reads the raw protocol resource into a byte array sized by
 * available(), decodes the bytes as UTF-8 and puts the text into a TextView. If reading throws,
 * the stack trace is printed and the TextView gets the initial content value.
 */
package com.selnoto.android.ui.personal;

import android.os.Bundle;
import android.widget.TextView;

import cz.msebera.android.httpclient.util.EncodingUtils;

import com.prireno.R;
import com.selnoto.android.common.util.IoUtil;
import com.selnoto.android.ui.base.ToolbarActivity;

import java.io.InputStream;

/**
 * 服务协议
 */
public class ProtocolActivity extends ToolbarActivity {

    // 协议内容
    private TextView protocolText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_protocol);
        setTitle("晴川服务协议");

        protocolText = (TextView)findViewById(R.id.protocol_text);

        // 读取raw文件夹中文本内容
        String content = "";
        InputStream inputStream = null;
        try {
            inputStream = getResources().openRawResource(R.raw.protocol);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            content = EncodingUtils.getString(buffer, "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs on both the success and the exception path, so the resource stream is closed
            // either way.
            IoUtil.closeQuietly(inputStream);
        }

        protocolText.setText(content);
    }
}
