package com.media.soltara.slideshow.ui;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * The slideshow editor: its timeline, preview and tools.
 */
public class PreviewActivity extends AppCompatActivity {
    /**
     * Set when the editor's draft has been discarded; an export clears it.
     */
    public static boolean sDraftDiscarded = false;
    /**
     * Clip indexes whose unlock is waiting for a reward; an export clears them.
     */
    public static final Set<Integer> pendingDraftIds = new HashSet<>();
}
