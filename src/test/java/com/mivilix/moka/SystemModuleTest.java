/*
 * Tests the system module's page-facing calls on one live page. It covers permission requests
 * answered at once or through the activity's permission result, and location lookup through a
 * geocoder shadow. It checks the version answer, the store, map and dial intents, the photo pick
 * and crop flow, and the city and date pickers driven through their dialogs. call appends an
 * Answer to the arguments and waits for the module's reply.
 */
package com.mivilix.moka;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.taobao.weex.WXSDKInstance;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Installing GeocodingService makes Geocoder.getFromLocation return whatever addresses a test has
 * set.
 */
@Config(shadows = SystemModuleTest.GeocodingService.class)
public class SystemModuleTest extends PageHarness {

  /** Plays the geocoding backend, which this machine has none of. */
  @Implements(Geocoder.class)
  public static class GeocodingService {
    /**
     * Static because Robolectric creates the shadow itself; a test sets it before asking for a
     * location.
     */
    static List<Address> addresses;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
      return addresses;
    }
  }

  private final Application app = RuntimeEnvironment.getApplication();
  private final PageActivity activity = open("/index.js").get();
  private final WXSDKInstance page = page(activity);

  private Object call(String method, Object... args) throws InterruptedException {
    Answer answer = new Answer();
    // The Answer goes last, where the module methods take their callback.
    List<Object> all = new ArrayList<>(java.util.Arrays.asList(args));
    all.add(answer);
    page.callModuleMethod("system", method, all.toArray());
    return answer.last();
  }

  @Test
  public void permissionsAnswerAtOnceWhenGranted() throws Exception {
    // With all three permissions granted, each request answers "1" at once and nothing is
    // requested from the activity.
    shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
    assertEquals("1", call("requestCameraPermission"));
    assertEquals("1", call("requestStoragePermission"));
    assertEquals("1", call("requestLocationPermission"));
    assertNull(shadowOf(activity).getLastRequestedPermission());
  }

  @Test
  public void permissionResultsGivenToThePageAnswerTheRequest() throws Exception {
    Answer camera = new Answer();
    page.callModuleMethod("system", "requestCameraPermission", camera);
    // Results come in through the activity's onRequestPermissionsResult. The camera request gets
    // two results here, and one denial among them makes it answer "0".
    answerPermissions(PERMISSION_GRANTED, PERMISSION_DENIED);
    assertEquals("0", camera.last());
    Answer storage = new Answer();
    page.callModuleMethod("system", "requestStoragePermission", storage);
    answerPermissions(PERMISSION_DENIED);
    assertEquals("0", storage.last());
    Answer location = new Answer();
    page.callModuleMethod("system", "requestLocationPermission", location);
    answerPermissions(PERMISSION_DENIED, PERMISSION_DENIED);
    // A denied location request answers a map with a msg string rather than a bare "0".
    assertEquals("没有定位权限", ((Map<?, ?>) location.last()).get("msg"));
    // A location grant goes on to the lookup; this machine's location manager has no provider on.
    page.callModuleMethod("system", "getLocation", location);
    setProviders(false, false);
    // The granted result now continues getLocation's lookup, which finds neither provider on.
    // location already holds an answer, so last() reads at once and needs this message to have
    // been added in the same call.
    answerPermissions(PERMISSION_GRANTED, PERMISSION_GRANTED);
    assertEquals("没有可用的位置提供器", ((Map<?, ?>) location.last()).get("msg"));
  }

  private void answerPermissions(int... results) {
    // Reads back the request the module made through the activity and passes the results in the
    // order of its permissions.
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
  }

  /**
   * Switches the network and GPS providers on the shadow location manager and returns it for
   * further setup.
   */
  private LocationManager setProviders(boolean network, boolean gps) {
    LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
    shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
    return manager;
  }

  @Test
  public void getLocationGeocodesTheLastKnownFix() throws Exception {
    shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(23.12);
    fix.setLongitude(113.32);
    // Only GPS is on, and it holds the fix, so the lookup has to use GPS's last known location.
    shadowOf(setProviders(false, true)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    Address address = new Address(Locale.CHINA);
    address.setAdminArea("广东省");
    address.setLocality("广州市");
    address.setSubLocality("天河区");
    // The shadow geocoder returns this one address for any coordinates.
    GeocodingService.addresses = Collections.singletonList(address);
    Map<?, ?> located = (Map<?, ?>) call("getLocation");
    assertEquals("1", located.get("code"));
    // Coordinates come back as strings formatted from the fix's doubles.
    assertEquals("23.12", located.get("latitude"));
    assertEquals("113.32", located.get("longitude"));
    assertEquals("广东省广州市天河区", "" + located.get("administrativeArea") + located.get("locality") + located.get("subLocality"));
    setProviders(false, false);
    assertEquals("没有可用的位置提供器", ((Map<?, ?>) call("getLocation")).get("msg"));
    // Only network is on and no fix is stored for it, so there is no location, and the answer is a
    // different failure message.
    setProviders(true, false);
    assertEquals("获取定位信息失败", ((Map<?, ?>) call("getLocation")).get("msg"));
  }

  @Test
  public void versionUpdateMapAndCallOpenTheirApps() throws Exception {
    // The version is answered as an integer, not a string.
    assertEquals(16, call("getVersion"));
    // With checking on, starting an intent that no activity resolves throws. So update opens the
    // web page while only a web handler is installed, and the store link once a store handler
    // exists too.
    shadowOf(app).checkActivities(true);
    String store = "market://details?id=com.mivilix.moka";
    String web = "https://a.app.qq.com/o/simple.jsp?pkgname=com.mivilix.moka";
    installApp(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
    page.callModuleMethod("system", "update");
    assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    installApp(new Intent(Intent.ACTION_VIEW, Uri.parse(store)));
    page.callModuleMethod("system", "update");
    assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
    // Checking is turned off so the map and dial intents start without installed handlers.
    shadowOf(app).checkActivities(false);
    page.callModuleMethod("system", "toMap", "23.12", "113.32", "广州塔");
    assertEquals("geo:23.12,113.32", shadowOf(activity).getNextStartedActivity().getDataString());
    page.callModuleMethod("system", "call", "10086");
    Intent dial = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL + " tel:10086", dial.getAction() + " " + dial.getDataString());
  }

  private void installApp(Intent handles) {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    // The scheme names a fake package per handler, such as app.https for the web link and
    // app.market for the store.
    info.activityInfo.packageName = "app." + handles.getScheme();
    info.activityInfo.name = "app." + handles.getScheme() + ".Main";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(handles, info);
  }

  @Test
  public void pickPhotoCropsTheCameraShotOrTheAlbumPickIntoUrlAndData() throws Exception {
    shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
    installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    // On a device the public Pictures folder lies in external storage; Robolectric puts them apart.
    ShadowEnvironment.setExternalStorageDirectory(
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
    Answer photo = new Answer();
    page.callModuleMethod("system", "pickPhoto", 300, 200, photo);
    Dialog sheet = ShadowDialog.getLatestDialog();
    // Choosing the camera in the sheet closes it and starts the capture for a result.
    sheet.findViewById(R.id.btn_camera).performClick();
    assertFalse(sheet.isShowing());
    ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
    Uri captured = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // The capture result carries no data: the photo is read from the EXTRA_OUTPUT uri given to the
    // camera, which then becomes the crop input.
    shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
    ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
    assertEquals(captured, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    // uCrop writes the cropped image to the output it was given and returns it.
    Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
    // The bytes 1, 2, 3 encode in Base64 to AQID, which the answer's data must carry.
    Files.write(new File(cropped.getPath()).toPath(), new byte[] {1, 2, 3});
    shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
    Map<?, ?> result = (Map<?, ?>) photo.last();
    assertEquals("file://" + cropped.getPath(), result.get("url"));
    // trim allows for a trailing line break after the Base64 text.
    assertEquals("AQID", result.get("data").toString().trim());

    // The album branch is followed only as far as the crop request, so the reused Answer gets no
    // second reply.
    page.callModuleMethod("system", "pickPhoto", 300, 200, photo);
    ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
    ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
    Uri picked = Uri.parse("content://media/external/images/media/7");
    // The album hands back its pick as the result's data uri, and it goes to the crop unchanged.
    shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    crop = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
  }

  @Test
  public void pickersAnswerTheChosenCityAndDay() throws Exception {
    Answer city = new Answer();
    page.callModuleMethod("system", "showCityPicker", city);
    // Values are wheel indexes for province, city and area; 0, 0, 2 picks the first province, its
    // first city and that city's third area.
    choose(0, 0, 2);
    assertEquals("北京市,北京市,朝阳区", city.last());
    page.callModuleMethod("system", "showCityPicker", city);
    choose(1, 1, 0);
    // This choice answers an empty area part, so the string ends with a comma.
    assertEquals("广东省,东莞市,", city.last());
    Answer day = new Answer();
    page.callModuleMethod("system", "showDatePicker", day);
    List<View> views = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
    for (View view : views) {
      if (view instanceof DatePicker) {
        ((DatePicker) view).updateDate(2026, 2, 5);
      }
    }
    confirm(views);
    assertEquals("2026-03-05", day.last());
  }

  /** Turns the picker's wheels as a user does, then confirms. */
  private static void choose(int... values) {
    List<View> views = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
    int wheel = 0;
    for (View view : views) {
      if (view instanceof NumberPicker) {
        NumberPicker picker = (NumberPicker) view;
        int old = picker.getValue();
        // Wheels take values in view-tree order; more wheels than values would throw
        // ArrayIndexOutOfBoundsException.
        picker.setValue(values[wheel++]);
        // setValue does not notify listeners, so the listener is called by hand with the old and
        // new values, as a user's turn would do.
        NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
        if (listener != null) {
          listener.onValueChange(picker, old, picker.getValue());
        }
      }
    }
    confirm(views);
  }

  private static void confirm(List<View> views) {
    for (View view : views) {
      // The confirm button is found by its label text.
      if (view instanceof Button && "确定".contentEquals(((Button) view).getText())) {
        view.performClick();
      }
    }
  }

  private static List<View> views(View view, List<View> found) {
    found.add(view);
    // A NumberPicker's own children are not walked; only the wheel itself is collected.
    if (view instanceof ViewGroup && !(view instanceof NumberPicker)) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        views(((ViewGroup) view).getChildAt(i), found);
      }
    }
    return found;
  }
}
