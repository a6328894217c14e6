/*
 * Abstracts something that supplies a Context and starts an Intent with a request code.
 */
package com.obtanor.sdk.xpermission.host;

import android.content.Context;
import android.content.Intent;

public abstract class ContextHost {


    public abstract Context getContext();

    public abstract void startIntent(Intent intent, int requestCode);
}
