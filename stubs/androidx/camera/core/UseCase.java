/*
 * STAND-IN for CameraX's UseCase (androidx.camera, the camera: a device): what
 * ProcessCameraProvider.bindToLifecycle binds (Preview, ImageAnalysis).
 */
package androidx.camera.core;

public abstract class UseCase {
}
