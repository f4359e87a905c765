package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jalbevo.uspdhub.database.USPDhubDB;

import org.junit.Test;

import java.util.List;

public class StartTest extends AppTestSupport {

    @Test
    public void firstRunDownloadsTheAgencyAndHomeShowsItsTiles() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        launcher.setClassName(app, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        start(launcher);

        Intent intro = awaitStarted(20);
        assertEquals(InroductionActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(USPDhubDB.shareInstance(app).isBusinesessExists());
        Activity introScreen = start(intro);
        viewWithText(introScreen.getWindow().getDecorView(), "Skip").performClick();

        Activity home = start(awaitStarted(5));
        run(3);
        List<String> texts = texts(home);
        assertTrue(texts.toString(), texts.contains("Lakeview Public Safety"));
        assertTrue(texts.toString(), texts.contains("Home") && texts.contains("About Us") && texts.contains("Call"));
    }
}
