package melvotra.scene3d;

/**
 * Times the frames of a render surface: start and stop bracket one frame.
 */
public class FPSTimer
{
	private long d_frameStart;
	private long d_lastFrameNanos;

	public void start()
	{
		d_frameStart = System.nanoTime();
	}

	public void stop()
	{
		d_lastFrameNanos = System.nanoTime() - d_frameStart;
	}
}
