/*
 * Extends the barcode scanner CaptureActivity without adding or overriding any members.
 */
package com.example.mesafastfood;

import com.journeyapps.barcodescanner.CaptureActivity;

public final class CaptureActivityPortrait extends CaptureActivity {
}
