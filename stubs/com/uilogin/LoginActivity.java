// Stand-in for the member sign-in SDK's login screen: a plain Activity in which no sign-in
// happens, since the SDK and its server can't be had.
package com.uilogin;

import android.app.Activity;

public class LoginActivity extends Activity {
}
