package com.bramebex.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Entry point for Glide requests typed as {@link GlideRequests}.
 */
public final class GlideApp {
  private GlideApp() { }

  public static GlideRequests with(Context context) {
    // The cast assumes Glide.with returns a GlideRequests instance.
    return (GlideRequests) Glide.with(context);
  }
}
