/*
 * Builds the drop-down menus shown by the app's activities. getMenu creates an empty Menu and
 * fills it according to the type code, pairing each item's icon and localized label with a
 * MenuAction that closes over the given activity. TYPE_MAIN yields settings, about and QR-creation
 * items in that order. TYPE_CONTENT yields a single share item, and any other value, TYPE_LIST
 * included, returns the menu with no items. Actions run only when an item is picked, so they act
 * on the activity captured at build time.
 */
package hu.jalmetra.EContentViewer.menu;

import android.app.Activity;
import android.content.Intent;

import hu.jalmetra.BudakesziVadaspark.R;
import hu.jalmetra.EContentViewer.Activity.MyAboutActivity;
import hu.jalmetra.EContentViewer.Activity.MyContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.MySettings;
import hu.jalmetra.EContentViewer.Activity.PageViewBaseActivity;
import hu.jalmetra.dropdownmenu.Menu;
import hu.jalmetra.dropdownmenu.MenuAction;
import hu.jalmetra.dropdownmenu.MenuItem;

/**
 * A {@link Menu}-k létrehozására szolgál. Egy közös menü egy helyen, elkerülve az ismétlődéseket. A konkrét menü
 * létrehozása a következőképp történik: <br/>
 * {@code Menu< String > menu = MenuHelper.getMenu( this, type)} <br/>
 * A típus paraméter határozza meg, mely menüpontok kerülnek a menübe.
 */
public class MenuHelper {

    /**
     * Type codes accepted by getMenu; only TYPE_MAIN and TYPE_CONTENT have branches, so TYPE_LIST
     * produces an empty menu.
     */
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_MAIN = 2;
    public static final int TYPE_LIST = 3;

    /**
     * Label text size applied to each item built here.
     */
    private static final int TEXT_SIZE = 18;

    /**
     * A menü létrehozása típustól és aktivitástól függően.
     *
     * @param activity az aktivitás, amiből a menü szól
     * @param type     menü típusa
     * @return a létrehozott menü
     */
    public static Menu<String> getMenu(final Activity activity, int type) {
        Menu<String> menu = new Menu<String>();

        if (type == TYPE_MAIN) {
            MenuAction<String> settingsAction = new MenuAction<String>() {
                @Override
                public void execute(String args) {
                    Intent intent = new Intent(activity, MySettings.class);
                    // Starts settings for a result with request code
                    // PageViewBaseActivity.APP_SETTINGS, so the calling activity can recognise
                    // this return in its result callback.
                    activity.startActivityForResult(intent, PageViewBaseActivity.APP_SETTINGS);
                }
            };

            MenuItem<String> settings = new MenuItem<String>(activity, R.drawable.menu_item_settings,
                    activity.getString(R.string.menu_settings), "", settingsAction);
            // Settings and share set white text explicitly; the about and QR items keep MenuItem's
            // default text color.
            settings.setTextSize(TEXT_SIZE);
            settings.setTextColor(activity.getResources().getColor(android.R.color.white));
            settings.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            menu.addItem(settings);


            MenuAction<String> aboutAction = new MenuAction<String>() {
                @Override
                public void execute(String args) {
                    Intent intent = new Intent(activity, MyAboutActivity.class);
                    activity.startActivity(intent);
                }
            };

            MenuItem<String> about = new MenuItem<String>(activity, R.drawable.menu_item_about,
                    activity.getString(R.string.menu_about), "", aboutAction);
            about.setTextSize(TEXT_SIZE);
            about.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            menu.addItem(about);

            // The QR action only acts when the menu's activity is a MyContentViewActivity; from
            // any other activity picking it does nothing.
            MenuAction<String> createAction = new MenuAction<String>() {
                @Override
                public void execute(String args) {
                    if (activity instanceof MyContentViewActivity)
                        ((MyContentViewActivity) activity).createWithQRCode();
                }
            };

            MenuItem<String> create = new MenuItem<String>(activity, R.drawable.menu_item_qr,
                    activity.getString(R.string.menu_qr), "", createAction);
            create.setTextSize(TEXT_SIZE);
            create.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            menu.addItem(create);

        } else if (type == TYPE_CONTENT) {
            // Share does nothing unless the menu belongs to a MyContentViewActivity (the map has it too).
            MenuAction<String> shareAction = new MenuAction<String>() {
                @Override
                public void execute(String args) {
                    if (activity instanceof MyContentViewActivity)
                        ((MyContentViewActivity) activity).shareIt();
                }
            };
            MenuItem<String> share = new MenuItem<String>(activity, R.drawable.menu_item_share,
                    activity.getString(R.string.menu_share), "", shareAction);
            share.setTextSize(TEXT_SIZE);
            share.setTextColor(activity.getResources().getColor(android.R.color.white));
            share.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));

            menu.addItem(share);
        }

        // Returned even when no branch matched, so callers always get a non-null menu.
        return menu;
    }

}
