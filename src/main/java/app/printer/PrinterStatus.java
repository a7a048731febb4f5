/*
 * Holds a printer state snapshot and turns it into one WeldevikError. getErrorCode maps errorBits
 * to an ErrorCode, and getPrinterStatus ranks statusCode, the job fields, printing, busy and mode,
 * calling getErrorCode for job states that are not otherwise handled.
 */
package app.printer;

import app.weldevik.WeldevikError;
import device.ErrorCode;
import app.ar.tools.StateMapper;

public final class PrinterStatus {
   public boolean busy;
   public int errorBits;
   public int extraBits;
   public boolean flagged;
   public boolean jobActive;
   public int jobState;
   public int mode;
   public boolean printing;
   public Integer statusCode;

   public final boolean isPrinting() {
      return this.printing;
   }

   public final WeldevikError getErrorCode() {
      ErrorCode code;
      // The checks run in a fixed order, indexes 0 to 6 and then 29 to 31, and the first that
      // c_2.x accepts decides the code; if none is accepted the result is RESERVED_ERROR.
      if (this.errorBits == 0) {
         code = ErrorCode.NO_ERROR;
      } else if (com.bumptech.glide.c_2.x(this.errorBits, 0)) {
         code = ErrorCode.BATTERY_NG_ERROR;
      } else if (com.bumptech.glide.c_2.x(this.errorBits, 1)) {
         code = ErrorCode.NO_BATTERY_ERROR;
      } else if (com.bumptech.glide.c_2.x(this.errorBits, 2)) {
         code = ErrorCode.BATTERY_TEMP_ERROR;
      } else if (com.bumptech.glide.c_2.x(this.errorBits, 3)) {
         code = ErrorCode.BATTERY_CHARGE_FAULT_ERROR;
      } else if (com.bumptech.glide.c_2.x(this.errorBits, 4)) {
         code = ErrorCode.FILM_JAMMED_ERROR;
      } else if (com.bumptech.glide.c_2.x(this.errorBits, 5)) {
         code = ErrorCode.PRINTER_MECHA_ERROR;
      } else if (com.bumptech.glide.c_2.x(this.errorBits, 6)) {
         code = ErrorCode.DOOR_OPEN_ERROR;
      } else if (com.bumptech.glide.c_2.x(this.errorBits, 29)) {
         code = ErrorCode.SW_ABNORMALITY_ERROR;
      } else if (com.bumptech.glide.c_2.x(this.errorBits, 30)) {
         code = ErrorCode.HW_ABNORMALITY_ERROR;
      } else if (com.bumptech.glide.c_2.x(this.errorBits, 31)) {
         code = ErrorCode.MECHA_ABNORMALITY_ERROR;
      } else {
         code = ErrorCode.RESERVED_ERROR;
      }

      return code.state;
   }

   public final WeldevikError getPrinterStatus(boolean suppressNoPaper) {
      Integer code = this.statusCode;
      WeldevikError result;
      // Only a statusCode of 1, 2 or 3 gets past these tests; null, 0 or any other value returns
      // LOW_POWER_ERROR.
      if (code == null || code != 0) {
         if (code == null || code != 1) {
            if (code == null || code != 2) {
               if (code == null || code != 3) {
                  result = WeldevikError.LOW_POWER_ERROR;
                  return result;
               }
            }
         }

         // An active job takes priority over printing and busy; a jobState of 0, or one that
         // StateMapper maps outside 1 to 3, falls back to getErrorCode.
         if (this.jobActive) {
            int state = this.jobState;
            if (state == 0) {
               return this.getErrorCode();
            }

            switch (StateMapper.ordinal(state)) {
               case 1:
                  return WeldevikError.CAMERA_COVER_OPEN_ERROR;
               case 2:
                  return WeldevikError.CAMERA_NO_PAPER_ERROR;
               case 3:
                  return WeldevikError.PENDING_RESPONSE;
               default:
                  return this.getErrorCode();
            }
         }

         if (this.printing) {
            return WeldevikError.PRINTER_BUSY;
         }

         // Example: statusCode 2, no active job, not printing, not busy and mode 0 give
         // CAMERA_NO_PAPER_ERROR, or OK when suppressNoPaper is true; if busy were set, the result
         // would be CAMERA_COVER_OPEN_ERROR.
         boolean isBusy = this.busy;
         int currentMode = this.mode;
         result = WeldevikError.CAMERA_COVER_OPEN_ERROR;
         if (!isBusy) {
            WeldevikError readyState;
            if (currentMode == 0 && !suppressNoPaper) {
               readyState = WeldevikError.CAMERA_NO_PAPER_ERROR;
            } else {
               readyState = WeldevikError.OK;
            }

            result = readyState;
         }
      } else {
         result = WeldevikError.LOW_POWER_ERROR;
      }

      return result;
   }
}
