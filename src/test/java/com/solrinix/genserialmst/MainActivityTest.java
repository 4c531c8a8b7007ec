package com.solrinix.genserialmst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheSignedInUserAndFollowsTheServerStatus() throws Exception {
        Session.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Session.idle();
        String title = ((TextView) main.findViewById(R.id.txtTitle)).getText().toString();
        assertTrue(title, title.contains("User: Demo User") && title.contains("CO: 01") && title.contains("BRANCH: 001") && title.contains("V: 3.30.51"));
        main.sendBroadcast(new Intent("network_status").putExtra("server_reachable", false));
        Session.idle();
        ImageView logo = main.findViewById(R.id.imgLogo);
        assertEquals(R.drawable.cloud_cross, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }
}
