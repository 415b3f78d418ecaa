/*
 * Stand-in for CameraX's MlKitAnalyzer (androidx.camera:camera-mlkit-vision is not served): an
 * ImageAnalysis.Analyzer that runs the given ML Kit detectors on each camera frame, one after another,
 * and hands the consumer a Result holding each detector's value (null when it failed). Detector
 * coordinates are mapped into the requested target coordinate system with the transform CameraX reports.
 * Only the members the app calls are here.
 */
package androidx.camera.mlkit.vision;

import android.graphics.Matrix;
import android.media.Image;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.core.util.Consumer;

import com.google.mlkit.vision.interfaces.Detector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class MlKitAnalyzer implements ImageAnalysis.Analyzer {

    private final List<Detector<?>> mDetectors;
    private final int mTargetCoordinateSystem;
    private final Executor mExecutor;
    private final Consumer<Result> mConsumer;
    /** Sensor to target coordinates, from updateTransform; null until CameraX reports it. */
    private volatile Matrix mSensorToTarget;

    public MlKitAnalyzer(@NonNull List<Detector<?>> detectors, int targetCoordinateSystem,
                         @NonNull Executor executor, @NonNull Consumer<Result> consumer) {
        mDetectors = new ArrayList<>(detectors);
        mTargetCoordinateSystem = targetCoordinateSystem;
        mExecutor = executor;
        mConsumer = consumer;
    }

    @Override
    public void analyze(@NonNull ImageProxy imageProxy) {
        Matrix analysisToTarget = null;
        if (mTargetCoordinateSystem != ImageAnalysis.COORDINATE_SYSTEM_ORIGINAL) {
            Matrix sensorToTarget = mSensorToTarget;
            if (sensorToTarget == null) {
                // The target transform is not known yet: the frame cannot be mapped, drop it.
                imageProxy.close();
                return;
            }
            Matrix sensorToAnalysis = new Matrix(imageProxy.getImageInfo().getSensorToBufferTransformMatrix());
            analysisToTarget = new Matrix();
            sensorToAnalysis.invert(analysisToTarget);
            analysisToTarget.postConcat(sensorToTarget);
        }
        detect(imageProxy, analysisToTarget, 0, new HashMap<>());
    }

    /**
     * Runs detector number index, then the next one; after the last, closes the frame and delivers.
     * analysisToTarget null = results stay in the upright image's own coordinates.
     */
    private void detect(ImageProxy imageProxy, Matrix analysisToTarget, int index, Map<Detector<?>, Object> values) {
        if (index == mDetectors.size()) {
            imageProxy.close();
            mExecutor.execute(() -> mConsumer.accept(new Result(values)));
            return;
        }
        Detector<?> detector = mDetectors.get(index);
        Image image = imageProxy.getImage();
        if (image == null) {
            // No camera image behind this frame: nothing to detect.
            imageProxy.close();
            return;
        }
        int rotation = imageProxy.getImageInfo().getRotationDegrees();
        try {
            (analysisToTarget == null ? detector.process(image, rotation)
                    : detector.process(image, rotation, analysisToTarget))
                    .addOnCompleteListener(mExecutor, task -> {
                        if (task.isSuccessful()) {
                            values.put(detector, task.getResult());
                        }
                        detect(imageProxy, analysisToTarget, index + 1, values);
                    });
        } catch (RuntimeException e) {
            // A detector that rejects the frame (e.g. it was closed) yields no value.
            detect(imageProxy, analysisToTarget, index + 1, values);
        }
    }

    @Override
    public int getTargetCoordinateSystem() {
        return mTargetCoordinateSystem;
    }

    @Override
    public void updateTransform(@Nullable Matrix matrix) {
        mSensorToTarget = matrix == null ? null : new Matrix(matrix);
    }

    /** The detectors' values for one frame. */
    public static final class Result {

        private final Map<Detector<?>, Object> mValues;

        Result(Map<Detector<?>, Object> values) {
            mValues = values;
        }

        /** The detector's value for this frame, or null when it failed or did not run. */
        @Nullable
        @SuppressWarnings("unchecked")
        public <T> T getValue(@NonNull Detector<T> detector) {
            return (T) mValues.get(detector);
        }
    }
}
