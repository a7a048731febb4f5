/*
 * Holds a decoded ZXing Result and a second field; toString returns the decoded text.
 */
package app.barcode;

import com.google.zxing.Result;

public final class BarcodeResultHolder {
   public Result result;
   public ApiClient sourceFrame;

   @Override
   public final String toString() {
      return this.result.getText();
   }
}
