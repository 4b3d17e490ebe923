// The start (README: mvn -q test -Pstart): Robolectric is the host. Starts the backend replacement, launches the
// manifest's launcher activity as Android would, runs the services the app starts, prints the tabs and drawer rows
// on screen and writes target/main-screen.png. Host work only: no app logic here.
package com.Renrivo.backend;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.Renrivo.android.slitte.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		BackendServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = launch(launch);
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null)
			activity = launch(next);
		for (int i = 0; i < 60; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null)
				if (service.getComponent() != null) // an implicit intent (C2DM's REGISTER) has no app here to serve it
					Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_view_pager);
		for (int i = 0; pager != null && i < pager.getAdapter().getCount(); i++)
			System.out.println("Tab " + (i + 1) + (i == pager.getCurrentItem() ? " (shown)" : "") + ": " + pager.getAdapter().getPageTitle(i));
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		for (int i = 0; drawer != null && i < drawer.getAdapter().getCount(); i++)
			System.out.println("Drawer row " + (i + 1) + ": " + texts(drawer.getAdapter().getView(i, null, drawer)).trim());

		View root = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels, h = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/main-screen.png");
		BackendServer.stop();
	}

	private static Activity launch(Intent _intent) throws Exception
	{
		return Robolectric.buildActivity(Class.forName(_intent.getComponent().getClassName()).asSubclass(Activity.class), _intent).setup().get();
	}

	private static String texts(View _view)
	{
		if (_view instanceof TextView && _view.getVisibility() == View.VISIBLE)
			return ((TextView) _view).getText() + " ";
		StringBuilder sb = new StringBuilder();
		if (_view instanceof ViewGroup && _view.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) _view).getChildAt(i)));
		return sb.toString();
	}
}
