/*
 * Bridges a Weex page to Android features: runtime permissions, taking or choosing a photo and
 * cropping it with UCrop, reading the device location and turning it into an address, opening the
 * dialer, a map or an app store, and showing city and date pickers. Each exposed method answers
 * through a JSCallback, either at once or after the platform reports back. Asynchronous answers
 * are held in the callback fields, and the request codes route onRequestPermissionsResult and
 * onActivityResult back to them. pickPhoto must run before a photo result arrives, because it
 * stores the crop size and the callback that the result handlers read.
 */
package com.mivilix.moka.module;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivilix.moka.BuildConfig;
import com.mivilix.moka.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Every call goes through mWXSDKInstance's context, which most methods cast to Activity to start
 * activities or request permissions.
 */
public class SystemModule extends WXModule {

    private static final String TAG = "SystemModule";
    /**
     * Each request code is used twice: for a permission request and for the activity it leads to.
     * The two platform callbacks arrive separately, so sharing a code does not mix them up.
     */
    private static final int REQUEST_CAMERA_CODE = 1027;
    private static final int REQUEST_STORAGE_CODE = 1028;
    private static final int REQUEST_LOCATION_CODE = 1029;
    /**
     * Only UCrop uses this code. The crop activity is started from the camera and gallery results
     * and returns here with the cropped file.
     */
    private static final int REQUEST_CROP_CODE = 1030;

    /**
     * Each callback field keeps only the latest caller. A second request before the first one
     * finishes overwrites it, so the earlier caller never gets an answer.
     */
    private JSCallback cameraCallback;
    private JSCallback storageCallback;
    private JSCallback fileCallback;
    private JSCallback locationCallback;

    /**
     * Set by capturePhoto before the camera starts. When the camera returns, this is how the code
     * finds the file it asked the camera to write.
     */
    private Uri captureUri;
    /**
     * Stored by pickPhoto. Used later as the crop's maximum output size and to work out its aspect
     * ratio.
     */
    private int width;
    private int height;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Replies to the page use the string "1" for granted and "0" for denied.
        String result;
        // The first grant result decides. The camera request also needs its last one,
        // WRITE_EXTERNAL_STORAGE, since the capture is written to public Pictures.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && (requestCode != REQUEST_CAMERA_CODE
                || grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED)) {
            result = "1";
        } else {
            result = "0";
        }
        Log.d(TAG, "onRequestPermissionsResult: " + result);
        // Request codes not listed here are ignored.
        switch (requestCode) {
            case REQUEST_CAMERA_CODE:
                if (cameraCallback != null) {
                    cameraCallback.invoke(result);
                }
                break;
            case REQUEST_STORAGE_CODE:
                if (storageCallback != null) {
                    storageCallback.invoke(result);
                }
                break;
            case REQUEST_LOCATION_CODE:
                Log.d(TAG, "onRequestPermissionsResult: " + result);
                // A granted location request goes straight to the location lookup, so
                // locationCallback receives a result map rather than "1". A denial receives a map
                // with code "0".
                if ("1".equals(result)) {
                    getLocation();
                } else {
                    if (locationCallback != null) {
                        Map<String, String> response = new HashMap<>();
                        response.put("code", "0");
                        response.put("msg", "没有定位权限");
                        locationCallback.invoke(response);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed activity returns here without calling any callback, so the page
        // gets no reply.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CAMERA_CODE:
                // captureUri is null when capturePhoto never created its file. In that case the
                // camera result is dropped.
                if (captureUri != null) {
                    Log.d(TAG, "onActivityResult: " + captureUri.getPath());
                    UCrop.Options options = new UCrop.Options();
                    options.setStatusBarColor(ContextCompat.getColor(mWXSDKInstance.getContext(), R.color
                            .colorPrimary));
                    options.setToolbarColor(ContextCompat.getColor(mWXSDKInstance.getContext(), R.color
                            .colorPrimary));
                    options.setActiveWidgetColor(ContextCompat.getColor(mWXSDKInstance.getContext(), R.color
                            .colorPrimary));
                    // The side that is not larger than the other is fixed at 1, and the other side
                    // becomes the ratio. With width 800 and height 600, x = 800/600 ≈ 1.33 and y =
                    // 1, which gives 4:3. With 600 and 800, x = 1 and y ≈ 1.33. With equal sides,
                    // both come out as 1.
                    float x = (height > width) ? 1 : (float) width / (float) height;
                    float y = (width > height) ? 1 : (float) height / (float) width;
                    // The crop is written to a new file with a random name in the app's cache
                    // directory. Its result comes back as REQUEST_CROP_CODE.
                    UCrop.of(captureUri, Uri.fromFile(new File(mWXSDKInstance.getContext().getCacheDir(),
                            UUID.randomUUID().toString() + ".jpg")))
                            .withMaxResultSize(width, height)
                            .withAspectRatio(x, y)
                            .withOptions(options)
                            .start((Activity) mWXSDKInstance.getContext(), REQUEST_CROP_CODE);
                }
                break;
            case REQUEST_STORAGE_CODE:
                // For a gallery pick, the chosen image arrives as the intent's data URI. It is
                // cropped the same way as a camera shot.
                Uri pickedUri = data.getData();
                if (pickedUri != null) {
                    Log.d(TAG, "onActivityResult: " + pickedUri.getPath());
                    UCrop.Options options = new UCrop.Options();
                    options.setStatusBarColor(ContextCompat.getColor(mWXSDKInstance.getContext(), R.color
                            .colorPrimary));
                    options.setToolbarColor(ContextCompat.getColor(mWXSDKInstance.getContext(), R.color
                            .colorPrimary));
                    options.setActiveWidgetColor(ContextCompat.getColor(mWXSDKInstance.getContext(), R.color
                            .colorPrimary));
                    float x = (height > width) ? 1 : (float) width / (float) height;
                    float y = (width > height) ? 1 : (float) height / (float) width;
                    UCrop.of(pickedUri, Uri.fromFile(new File(mWXSDKInstance.getContext().getCacheDir(),
                            UUID.randomUUID().toString() + ".jpg")))
                            .withMaxResultSize(width, height)
                            .withAspectRatio(x, y)
                            .withOptions(options)
                            .start((Activity) mWXSDKInstance.getContext(), REQUEST_CROP_CODE);
                }
                break;
            // Both photo routes end here. The cropped file is read and handed to fileCallback.
            case REQUEST_CROP_CODE:
                if (data != null) {
                    Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null && fileCallback != null) {
                        Log.d(TAG, "onActivityResult: " + resultUri.getPath());
                        File file = new File(resultUri.getPath());
                        // The buffer is sized from the file length, cast to int, and filled by a
                        // single read call.
                        byte[] bytes = new byte[(int) file.length()];
                        int read = 0;
                        try (FileInputStream fileInputStream = new FileInputStream(file)) {
                            read = fileInputStream.read(bytes);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // If the read fails or returns nothing, no callback is made. On success
                        // the page gets a file URL and the image bytes as Base64 text.
                        if (read > 0) {
                            String base64Str = Base64.encodeToString(bytes, Base64.DEFAULT);
                            Map<String, String> response = new HashMap<>();
                            response.put("url", "file://" + resultUri.getPath());
                            response.put("data", base64Str);
                            fileCallback.invoke(response);
                        }
                    }
                }
                break;
        }
    }

    @JSMethod
    public void requestCameraPermission(JSCallback callback) {
        Log.d(TAG, "requestCameraPermission: ");
        this.cameraCallback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(mWXSDKInstance.getContext(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    PermissionChecker.checkSelfPermission(mWXSDKInstance.getContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        (Activity) mWXSDKInstance.getContext(),
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, REQUEST_CAMERA_CODE);
            } else {
                // Both permissions are already held, so the reply is synchronous and no dialog
                // appears.
                callback.invoke("1");
            }
        } else {
            callback.invoke("1");
        }
    }

    @JSMethod
    public void requestStoragePermission(JSCallback callback) {
        Log.d(TAG, "requestStoragePermission: ");
        this.storageCallback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(mWXSDKInstance.getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        (Activity) mWXSDKInstance.getContext(),
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, REQUEST_STORAGE_CODE);
            } else {
                callback.invoke("1");
            }
        } else {
            callback.invoke("1");
        }
    }

    @JSMethod
    public void requestLocationPermission(JSCallback callback) {
        this.locationCallback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(mWXSDKInstance.getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    PermissionChecker.checkSelfPermission(mWXSDKInstance.getContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        (Activity) mWXSDKInstance.getContext(),
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        }, REQUEST_LOCATION_CODE);
            } else {
                callback.invoke("1");
            }
        } else {
            callback.invoke("1");
        }
    }

    @JSMethod
    public void pickPhoto(final int width, final int height, JSCallback callback) {
        this.width = width;
        this.height = height;
        this.fileCallback = callback;
        BottomSheetDialog dialog = new BottomSheetDialog(mWXSDKInstance.getContext());
        dialog.setContentView(R.layout.dialog_photo);
        Button btnCamera = dialog.findViewById(R.id.btn_camera);
        Button btnAlbum = dialog.findViewById(R.id.btn_album);
        if (null != btnCamera) {
            // requestCameraPermission stores this anonymous callback in cameraCallback. A grant
            // that arrives later through onRequestPermissionsResult reaches this same object.
            btnCamera.setOnClickListener(v -> requestCameraPermission(new JSCallback() {
                @Override
                public void invoke(Object data) {
                    //没有权限会提示，拒绝没权限就不处理
                    if ("1".equals(data)) {
                        dialog.dismiss();
                        capturePhoto();
                    }
                }

                @Override
                public void invokeAndKeepAlive(Object data) {

                }
            }));
        }

        if (null != btnAlbum) {
            btnAlbum.setOnClickListener(v -> requestStoragePermission(new JSCallback() {
                @Override
                public void invoke(Object data) {
                    if ("1".equals(data)) {
                        dialog.dismiss();
                        startPick();
                    }
                }

                @Override
                public void invokeAndKeepAlive(Object data) {

                }
            }));
        }
        dialog.show();
    }

    @JSMethod
    public void getVersion(JSCallback callback) {
        callback.invoke(BuildConfig.VERSION_CODE);
    }

    @JSMethod
    public void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.mivilix.moka"));
        try {
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            intent.setData(Uri.parse("https://a.app.qq.com/o/simple.jsp?pkgname=com.mivilix.moka"));
            try {
                mWXSDKInstance.getContext().startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless the context is an Activity. It creates an empty JPEG in the public
     * Pictures directory, wraps it in a FileProvider URI, and asks a camera app to write the photo
     * there. Because of that location it needs WRITE_EXTERNAL_STORAGE, which
     * requestCameraPermission requests together with the camera.
     */
    final void capturePhoto() {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The directory is created only when it is missing. A failed mkdirs stops the capture
            // with only a log entry.
            if (!dir.exists() && !dir.mkdirs()) {
                //文件夹创建失败
                Log.d(TAG, "capturePhoto: directory error.");
            } else if (!dir.isDirectory()) {
                //不是一个有效的文件夹路径
                Log.d(TAG, "capturePhoto: directory error.");
            } else {
                Log.d(TAG, "capturePhoto: path=" + dir.getAbsolutePath());
                File tempFile;
                try {
                    // createTempFile adds generated characters after the UUID prefix and creates
                    // the empty file on disk. If it fails, the method returns and the page hears
                    // nothing.
                    tempFile = File.createTempFile(UUID.randomUUID().toString(), ".jpg", dir);
                } catch (IOException e) {
                    Log.e(TAG, "capturePhoto: ", e);
                    return;
                }
                Log.d(TAG, "capturePhoto: tempFile=" + tempFile.getAbsolutePath());
                // The authority is the package name plus ".provider". It has to match the
                // FileProvider declared for the app, or getUriForFile throws.
                captureUri = FileProvider.getUriForFile(mWXSDKInstance.getContext(),
                        mWXSDKInstance.getContext().getApplicationContext().getPackageName() + ".provider",
                        tempFile);
                Log.d(TAG, "capturePhoto: captureUri=" + captureUri.getPath());
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                // With no camera app installed, this is only logged and fileCallback is never
                // called.
                if (cameraIntent.resolveActivity(mWXSDKInstance.getContext().getPackageManager()) == null) {
                    //没有拍照组件
                    Log.d(TAG, "capturePhoto: capture activity not found.");
                } else {
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(cameraIntent, REQUEST_CAMERA_CODE);
                }
            }
        }
    }

    final void startPick() {
        // Opens a chooser for a single local image that can be opened as a stream. The result
        // returns as REQUEST_STORAGE_CODE and goes to the crop step. A non-Activity context does
        // nothing.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            // 开启Pictures画面Type设定为image
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(Intent.createChooser(intent, "选择"),
                    REQUEST_STORAGE_CODE);
        }
    }

    /**
     * 在非UI线程执行
     */
    @JSMethod(uiThread = false)
    public void getLocation(final JSCallback callback) {
        // Uses the same permission test as requestLocationPermission. When access is already held,
        // or the device is below M, the lookup runs at once, and its result or error goes to
        // locationCallback.
        Log.d(TAG, "getLocation: callback");
        this.locationCallback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(mWXSDKInstance.getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(mWXSDKInstance.getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "getLocation: requestPermissions");
                ActivityCompat.requestPermissions(
                        (Activity) mWXSDKInstance.getContext(),
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        }, REQUEST_LOCATION_CODE);
            } else {
                getLocation();
            }
        } else {
            getLocation();
        }

    }

    @SuppressLint("MissingPermission")
    private void getLocation() {
        Log.d(TAG, "getLocation: ");
        LocationManager locationManager = (LocationManager) mWXSDKInstance.getContext().getSystemService(Context
                .LOCATION_SERVICE);
        if (locationManager != null) {
            // With true, only providers that are currently enabled are returned. The network
            // provider is preferred over GPS.
            List<String> providers = locationManager.getProviders(true);
            String locationProvider = null;
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                //如果是Network
                locationProvider = LocationManager.NETWORK_PROVIDER;
            } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                //如果是GPS
                locationProvider = LocationManager.GPS_PROVIDER;
            }
            if (locationProvider == null) {
                Log.d(TAG, "getLocation: 没有可用的位置提供器");
                if (locationCallback != null) {
                    Map<String, String> response = new HashMap<>();
                    response.put("code", "0");
                    response.put("msg", "没有可用的位置提供器");
                    locationCallback.invoke(response);
                }
                return;
            }
            // If no fix is cached for the chosen provider, this returns null and the lookup stops.
            Location location = locationManager.getLastKnownLocation(locationProvider);
            if (location != null) {
                //不为空,显示地理位置经纬度
                Log.d(TAG, "getLocation: 定位成功");
                if (locationCallback != null) {
                    // The address is resolved with the China locale, and only the first match is
                    // used. An IOException leaves addresses null, which leads to the "0" reply
                    // below.
                    Geocoder geocoder = new Geocoder(mWXSDKInstance.getContext(), Locale.CHINA);
                    List<Address> addresses = null;
                    try {
                        addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        StringBuilder builder = new StringBuilder();
                        int count = address.getMaxAddressLineIndex();
                        for (int i = 0; i < count; i++) {
                            builder.append(address.getAddressLine(i));
                            Log.d(TAG, "getLocation: " + address.getAddressLine(i));
                        }
                        //thoroughfare  路名
                        //subThoroughfare  门牌号
                        //locality   城市
                        //subLocality 区
                        //adminArea 省
                        //postalCode 邮编
                        //countryName 国家名称
                        //countryCode 国家代码
                        Map<String, String> response = new HashMap<>();
                        response.put("code", "1");
                        response.put("msg", "定位成功");
                        response.put("latitude", String.valueOf(location.getLatitude()));
                        response.put("longitude", String.valueOf(location.getLongitude()));
                        response.put("thoroughfare", address.getThoroughfare());
                        response.put("subThoroughfare", address.getSubThoroughfare());
                        response.put("locality", address.getLocality());
                        response.put("subLocality", address.getSubLocality());
                        response.put("administrativeArea", address.getAdminArea());
                        response.put("subAdministrativeArea", address.getSubAdminArea());
                        response.put("postalCode", address.getPostalCode());
                        response.put("countryName", address.getCountryName());
                        response.put("countryCode", address.getCountryCode());
                        locationCallback.invoke(response);
                    } else {
                        Log.d(TAG, "getLocation: 解析城市失败");
                        Map<String, String> response = new HashMap<>();
                        response.put("code", "0");
                        response.put("msg", "解析城市失败");
                        locationCallback.invoke(response);
                    }
                }

            } else {
                Log.d(TAG, "getLocation: 获取定位信息失败");
                if (locationCallback != null) {
                    Map<String, String> response = new HashMap<>();
                    response.put("code", "0");
                    response.put("msg", "获取定位信息失败");
                    locationCallback.invoke(response);
                }
            }
        } else {
            Log.d(TAG, "getLocation: 定位不可用");
            if (locationCallback != null) {
                Map<String, String> response = new HashMap<>();
                response.put("code", "0");
                response.put("msg", "定位不可用");
                locationCallback.invoke(response);
            }
        }
    }

    @JSMethod
    public void toMap(String latitude, String longitude, String address) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(String.format("geo:%s,%s", latitude, longitude)));
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @JSMethod
    public void call(String phone) {
        Log.d(TAG, "call: " + phone);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(String.format("tel:%s", phone)));
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @JSMethod
    public void showCityPicker(final JSCallback callback) throws IOException {
        InputStream is = mWXSDKInstance.getContext().getResources().openRawResource(R.raw.cities);
        // A TypeToken keeps the generic type List<Province> so Gson can build the right element
        // objects.
        List<Province> provinces = new Gson().fromJson(new InputStreamReader(is), new TypeToken<List<Province>>() {
        }.getType());
        is.close();
        List<List<City>> options2Items = new ArrayList<>();
        List<List<List<Area>>> options3Items = new ArrayList<>();
        // Adding items in the same order keeps options2Items[i] and options3Items[i] lined up with
        // provinces[i]. The picker's selected indexes depend on that.
        for (Province province : provinces) {
            options2Items.add(province.getCities());
            List<List<Area>> areas = new ArrayList<>();
            for (City city : province.getCities()) {
                areas.add(city.getAreas());
            }
            options3Items.add(areas);
        }
        OptionsPickerView cityPicker = new OptionsPickerBuilder(mWXSDKInstance.getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (options3 >= options3Items.get(options1).get(options2).size()) {
                    callback.invoke(String.format("%s,%s,", provinces.get(options1).getName(),
                            options2Items.get(options1).get(options2).getName()));
                } else {
                    callback.invoke(String.format("%s,%s,%s", provinces.get(options1).getName(),
                            options2Items.get(options1).get(options2).getName(),
                            options3Items.get(options1).get(options2).get(options3).getName()));
                }
            }

        }).setTitleText("城市选择").build();
        // Setting all three lists makes the picker link its columns, so each column shows only the
        // children of the item selected to its left.
        cityPicker.setPicker(provinces, options2Items, options3Items);//三级选择器
        cityPicker.show();
    }

    @JSMethod
    public void showDatePicker(final JSCallback callback) {
        // The picked date is formatted as a four-digit year, two-digit month and two-digit day
        // joined by hyphens. Only that string goes back to the page.
        TimePickerView datePicker = new TimePickerBuilder(mWXSDKInstance.getContext(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String dateStr = sdf.format(date);
                callback.invoke(dateStr);
            }
        }).build();
        datePicker.show();
    }

}
