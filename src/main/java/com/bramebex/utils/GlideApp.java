package com.bramebex.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry point for Glide requests. No Glide annotation processor runs in this build, so there is
 * no generated GlideRequests: the plain {@link RequestManager} is returned.
 */
public final class GlideApp {
  private GlideApp() { }

  public static RequestManager with(Context context) {
    return Glide.with(context);
  }
}
