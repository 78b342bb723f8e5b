package com.norvonix.partner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.norvonix.partner.activity.CommonWebActivity;
import com.norvonix.partner.activity.DetailActivity;
import com.norvonix.partner.web.AlibcWithInnerWebviewActivity;
import com.norvonix.partner.browser.IntentLauncher;
import com.norvonix.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H7RenderTest {

    private void png(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target-h7/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void render() throws Exception {
        TestSupport.newProcess();
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.login("13800000001");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DetailActivity.start(home, "600101");
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> ((TextView) d.findViewById(R.id.detail_title)).length() > 0);
        for (int i = 0; i < 50; i++) { Thread.sleep(40); org.robolectric.shadows.ShadowLooper.idleMainLooper(); }
        png(d, "detail");
        CommonWebActivity.start(app, "https://m.shop.example/h5/web/page");
        CommonWebActivity w = Robolectric.buildActivity(CommonWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        png(w, "web");
        IntentLauncher.openInnerWeb(home, "https://s.example/x?a=1");
        Activity t = Robolectric.buildActivity(AlibcWithInnerWebviewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        png(t, "trade");
    }
}
