/*
 * Builds a fixed sample data model and passes it to ArScannerActivity. Only the source image, the
 * display type and the selected model come from the intent. All other fields are constants, and
 * the asset paths point at bundled sample files.
 */
package com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec

import android.content.Intent
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import app.jalnetec.display.PrintContentType as ARType
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.JalneTecDataModel
import app.print.BaseScreenActivity

/**
 * Builds a fixed sample JalneTecDataModel, hands it to ArScannerActivity, then finishes.
 */
class ArScannerDataSetUpActivity : BaseScreenActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = layoutInflater
        val contentView = inflater.inflate(R.layout.ar_scanner_setup, null, false);
        if (contentView == null) {
            throw NullPointerException("rootView")
        }
        setContentView(contentView as ConstraintLayout);
        val sampleImage: String? = intent.getStringExtra("imageUri")
        val displayType: ARType =
            intent.getSerializableExtra("displayType") as ARType
        // Defaults to 0 when the caller sent no selection.
        val prevSelectedModel: Int = intent.getIntExtra("threeDimenModelSelected", 0)

        val modelData: JalneTecDataModel = JalneTecDataModel()
        modelData.displayType = displayType
        // When the imageUri extra is missing, toString on the null string stores the text "null",
        // not a null value.
        modelData.sourceImage = sampleImage.toString()
        modelData.textWidth = 2.24687f;
        modelData.textHeight = 0.33810377f;
        modelData.textContent = "Happy";
        modelData.textFont = "Arial";
        modelData.textColor = "#F54B69";
        modelData.textSize = 12.0f;
        modelData.shiftInXAxis = 0.0f;
        modelData.shiftInYAxis = 0.0f;
        modelData.rotationAngle = 0.0f;
        modelData.animationType = 3;
        modelData.selectedAnimation = 1;
        modelData.bubbleBitmap = "//android_asset/sampleData/bubbleSample.png";
        modelData.doodleBitmap = "//android_asset/sampleData/doodleSample.png";
        modelData.threeDimenModel = "//android_asset/models/beam/Beam.glb";
        modelData.threeDimenModelSelected = prevSelectedModel;

        var intent =
            Intent(
                this,
                ArScannerActivity::class.java
            )
        intent.putExtra("jalneTecData", modelData)
        // The uid is passed as an empty string, since this sample does not come from a download.
        intent.putExtra("arDataUid", "")
        startActivity(intent)
        // Finishing right after the start keeps this setup screen out of the back stack.
        finish();
    }

}
