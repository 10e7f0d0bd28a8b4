package com.selvorix.pos;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class zWidgetProvider extends AppWidgetProvider {
	public static final String ACTION_CLICK = "ACTION_CLICK";

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		// The ids are queried from the manager, so every placed instance of this provider is
		// refreshed, not only those in the appWidgetIds passed in.
		int[] aIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, zWidgetProvider.class));
		for (int appWidgetId : aIds) {
			// Action MAIN with the LAUNCHER category and an explicit component starts pMainMenu
			// the way the home-screen launcher would. FLAG_ACTIVITY_NEW_TASK is needed because the
			// start comes from outside an activity.
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(context.getPackageName(), pMainMenu.class.getName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with the same intent each time gives the same PendingIntent on every
			// pass of the loop. Newer Android versions require an explicit mutability flag such as
			// FLAG_MUTABLE here.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);

			RemoteViews views = null;
			// Each listed kind maps to a brand logo. Any kind that is not listed falls to default,
			// which shows the same logo as the selvorix group.
			switch (cMainObject.INSTANCE.getCurrentPragma().pragmaKind) {
				case selvorix_market:
				case selvorix_apitest:
				case selvorix_apidev:
				case selvorix_cli_market:
				case selvorix_cashr_market:
				case selvorix_sabadell:
				case selvorix_mypos:
					views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_new);
					views.setImageViewResource(R.id.update, R.drawable.ic_logofposvectorial);
					break;
				case kiosk_beta:
				case kiosk_market:
					views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_new);
					views.setImageViewResource(R.id.update, R.drawable.ic_logofposkioskvectorial);
					break;
				case unicopos_cashr_market:
				case unicopos_cli_market:
				case unicopos_makro:
				case unicopos_market:
				case unicopos_batch:
					views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_new);
					views.setImageViewResource(R.id.update, R.drawable.ic_logounicoposvectorial);
					break;
				case trezam_market:
					views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_new);
					views.setImageViewResource(R.id.update, R.drawable.ic_logotrezamvectorial);
					break;
				case maestro_market:
				case maestro_kiosk:
					views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_new);
					views.setImageViewResource(R.id.update, R.drawable.ic_logomaestrovectorial);
					break;
				case royal_market:
				case royal_apitest:
				case royal_cli_market:
					views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_new);
					views.setImageViewResource(R.id.update, R.drawable.ic_logofposvectorial_royal);
					break;
				case veripos:
					views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_new);
					views.setImageViewResource(R.id.update, R.drawable.ic_logovectorialveripos);
					break;
				case posibly:
					views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_new);
					views.setImageViewResource(R.id.update, R.drawable.ic_logoposiblyvectorial);
					break;
				default:
					views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_new);
					views.setImageViewResource(R.id.update, R.drawable.ic_logofposvectorial);
					break;
			}

			// The click target is the image view whose logo was just set, so tapping the logo
			// opens the main menu.
			views.setOnClickPendingIntent(R.id.update, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
