package com.prisario.gallery.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device-admin component behind "uninstall protection": while the user keeps it active, the
 * system refuses to uninstall the app until it is switched off again (SecuritySettingActivity
 * asks for it with ACTION_ADD_DEVICE_ADMIN and drops it with removeActiveAdmin). The manifest
 * declares it with BIND_DEVICE_ADMIN and the policies in res/xml/device_admin.xml; the framework's
 * default handling of the admin broadcasts is all it needs.
 */
public class UninstallProtectionReceiver extends DeviceAdminReceiver {
}
