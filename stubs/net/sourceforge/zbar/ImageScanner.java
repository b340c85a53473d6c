// Stand-in for ZBar's ImageScanner, written for this project; not the real library. Decoding is done by ZXing core.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class ImageScanner {
    // Type reported for symbols other than QR codes (this stand-in names no other symbologies).
    private static final int OTHER = -1;

    private boolean qrEnabled = true;
    private boolean othersEnabled = true;
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    // symbol 0 means all symbologies; only ENABLE is honoured (densities are ignored).
    public void setConfig(int symbol, int config, int value) {
        if (config == Config.ENABLE) {
            if (symbol == 0) {
                qrEnabled = othersEnabled = value != 0;
            } else if (symbol == Symbol.QRCODE) {
                qrEnabled = value != 0;
            }
        }
    }

    // Returns how many symbols were found (0 or 1); getResults() then lists them.
    public int scanImage(Image image) {
        results = new SymbolSet(Collections.<Symbol>emptyList());
        int w = image.getWidth(), h = image.getHeight();
        byte[] data = image.getData();
        if ((!qrEnabled && !othersEnabled) || data == null || w <= 0 || h <= 0 || data.length < w * h) {
            return 0;
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false)));
        try {
            // With other symbologies on, MultiFormatReader tries them all; a QR result is dropped if QR is off.
            Result r = othersEnabled ? new MultiFormatReader().decode(bitmap) : new QRCodeReader().decode(bitmap);
            boolean qr = r.getBarcodeFormat() == BarcodeFormat.QR_CODE;
            if (qr && !qrEnabled) {
                return 0;
            }
            results = new SymbolSet(Collections.singletonList(new Symbol(qr ? Symbol.QRCODE : OTHER, r.getText().getBytes(StandardCharsets.UTF_8))));
            return 1;
        } catch (ReaderException e) {
            return 0;
        }
    }

    public SymbolSet getResults() {
        return results;
    }
}
