package melvotra.io.nativexfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NativeManagerTest {

	/** Mirrors more doubles than the write buffer holds, so its update crosses a dispatch. */
	private static class Large extends ANativelyMirrored {
		@Override
		public void writeNativeData(INativeStream stream) {
			stream.writeDoubles(new double[ABufferedNativeStream.DEFAULT_CAPACITY / 8 + 1000]);
		}

		@Override
		public Class resolveNativeClass() {
			return Large.class;
		}
	}

	@Test
	public void commandSplitAcrossDispatchesKeepsBatchesFramed() {
		Native.manager.flush();
		Native.manager.resetFlushCount();
		Large large = new Large();
		large.markNativeDirty();
		assertTrue(!large.isNativeDirty());
		// the next batch starts with the rest of the update, then a query whose answer is read
		Native.manager.execMethod(Large.class, large, 0);
		Native.manager.flush();
		assertEquals(0, Native.manager.readInt());
		assertEquals(2, Native.manager.getFlushCount());
	}
}
