/*
 * Empty subclass of FlutterFragmentActivity; all of its behaviour comes from Flutter's
 * fragment-based host activity.
 */
package com.ols.student;

import io.flutter.embedding.android.FlutterFragmentActivity;

public class MainActivity extends FlutterFragmentActivity {
}
