package com.welvavan.example;

import android.app.Activity;
import android.os.Bundle;

import com.welvavan.sdk.Sdk;
import com.welvavan.sdk.SdkConfig;

/**
 * The example game: it sets the SDK's config and starts the SDK, as a game does.
 */
public class ExampleGameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SdkConfig.getInstance().setApkId(1001).setActivityName("ExampleGameActivity")
				.setNotifyUrl("https://game.example/pay/notify");
		SdkConfig.getInstance().setOriention(SdkConfig.Oriention.ORIENTATION_LANDSCAPE);
		Sdk.init(this);
	}
}
