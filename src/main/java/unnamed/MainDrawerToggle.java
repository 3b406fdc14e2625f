/*
 * Ties the main activity's drawer layout to its toolbar through ActionBarDrawerToggle and hides
 * the soft keyboard when the drawer opens. Closing the drawer runs an empty override.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import co.fendavio.ui.activity.MainActivity;

public class MainDrawerToggle extends ActionBarDrawerToggle {
  final MainActivity activity;

  public MainDrawerToggle(MainActivity activity, Activity hostActivity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
    super(hostActivity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    this.activity = activity;
  }

  @Override
  public void onDrawerClosed(View drawerView) {

  }

  @Override
  public void onDrawerOpened(View drawerView) {
    // The drawer view's window token identifies the window whose keyboard is closed, and flags 0
    // ask for no special hiding behavior.
    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
        Activity.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
  }
}
