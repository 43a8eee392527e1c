/*
 * Builds a byte stream of commands for native peer objects and hands it, with the read buffer, to
 * a native dispatch routine. The commands are create, delete, update, instance-method call and
 * static-method call. Each command is bracketed by beginCommand, which takes the write-buffer
 * lock, writes the key byte and counts the command, and by endCommand, which marks it complete and
 * releases the lock. Classes get integer keys lazily on first use and are announced to the native
 * side by canonical name. When the base stream calls dispatch, the command count, completion
 * status and first and last command lengths go with the buffers.
 */
package melvotra.io.nativexfer;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** The main managing entity behind Java -> C/C++ communication.
 */
public class NativeManager extends ABufferedNativeStream {

    protected long d_peerObj;

    /**
     * Command keys, written as the first byte of every command so the native side can tell the
     * body layouts apart.
     */
    private static final byte COMMAND_CREATE_OBJECT      = 0;
    private static final byte COMMAND_DELETE_OBJECT      = 1;
    private static final byte COMMAND_UPDATE_OBJECT      = 2;
    private static final byte COMMAND_EXEC_METHOD        = 3;
    private static final byte COMMAND_EXEC_STATIC_METHOD = 4;

    /**
     * Passed to native dispatch to say whether the last command in the buffer has been fully
     * written.
     */
    private static final byte COMMAND_STATUS_COMPLETE   = 0;
    private static final byte COMMAND_STATUS_INCOMPLETE = 1;

    private int                    d_numCommands       = 0; // number of pending commands
    private byte                   d_commandStatus     = COMMAND_STATUS_INCOMPLETE;
    /**
     * Write position of the current command's key byte; the first and last command lengths are
     * measured from it.
     */
    private       int              d_lastCommandPosition    = 0;
    private       int              d_firstCommandLengthB    = 0;
    private       int              d_lastCommandLengthB     = 0;
    /**
     * Class keys come from d_classKeyIt starting at 0, so the first class used gets 0, the next 1,
     * and so on.
     */
    private final Map<Class<?>, Integer> d_classKeyMap           = new HashMap<Class<?>, Integer>();
    private       int              d_classKeyIt             = 0;
    private       int              d_numFlushes             = 0;

    private native void registerClassKey( String name, int classKey );

    public NativeManager() {
        this( 1 * 1024 * 1024, 1 * 1024 * 1024 );
    }

    public NativeManager( int readBufferSizeB, int writeBufferSizeB ) {
        super( readBufferSizeB, writeBufferSizeB );

    }

    /**
     * The post-increment hands out the current counter value. The map entry is stored before the
     * native registration, so later commands for the same class skip this path.
     */
    private int registerClass( Class<?> cls ) {

        int classKey = d_classKeyIt++;

        d_classKeyMap.put(cls, classKey);

        registerClassKey( cls.getCanonicalName(), classKey );

        return classKey;
    }

    private final native void dispatch( ByteBuffer readBuffer, ByteBuffer writeBuffer,
                                        int numCommands, byte commandStatus,
                                        int firstCommandLengthB, int lastCommandLengthB );


    private final void beginCommand( byte commandKey ) {

        // The lock stays held until endCommand, so every beginCommand must be paired with
        // endCommand after the body is written.
        lockWriteBuffer();

        writeByte( commandKey );

        // writeByte has already moved past the key byte, so one is subtracted. For example, a key
        // written at position 40 leaves the write position at 41 and records 40.
        d_lastCommandPosition = (getWritePosition() - 1);

        d_commandStatus = COMMAND_STATUS_INCOMPLETE;

        ++d_numCommands;
    }

    private final void endCommand() {

        d_commandStatus = COMMAND_STATUS_COMPLETE;

        // Only the sole command since the last dispatch records its length here. A command that
        // starts at 0 and ends at 9 stores 9.
        if (d_numCommands == 1) {
            d_firstCommandLengthB = getWritePosition() - d_lastCommandPosition;
        }

        unlockWriteBuffer();
    }

    private final void beginCustomCommand( byte commandKey, Class cls, int objKey ) {

        // The class key is resolved before beginCommand, so the native registerClassKey call
        // happens outside the locked command.
        Integer classKey = d_classKeyMap.get(cls);
        if (classKey == null) {
            classKey = registerClass(cls);
        }

        beginCommand( commandKey );
        // Body layout after the key byte: class key, then object key.
        writeInt( classKey );
        writeInt( objKey );
    }

    private final void beginStaticCustomCommand( byte commandKey, Class cls ) {

        Integer classKey = d_classKeyMap.get(cls);
        if (classKey == null) {
            classKey = registerClass(cls);
        }

        beginCommand( commandKey );
        writeInt( classKey );
    }

    private final void beginFullCommand( byte commandKey, INativeObject obj ) {

        beginCustomCommand(commandKey, obj.resolveNativeClass(), obj.getKey());
    }

    /**
     * Carries only the object key and no class key; update and delete use this form.
     */
    private final void beginSimpleCommand( byte commandKey, INativeObject obj ) {

        beginCommand( commandKey );
        writeInt( obj.getKey() );
    }

    public final void markPeerDirty( INativelyMirrored obj ) {

        // Writes the update command at once instead of deferring it.
        updatePeer(obj);
    }

    public final void createPeer( INativeObject obj ) {

        beginFullCommand( COMMAND_CREATE_OBJECT, obj );
        endCommand();
    }

    public final void createPeers( Collection<? extends INativeObject> objs ) {

        for (INativeObject o : objs) {
            createPeer(o);
        }
    }

    public final void createPeer( Class cls, int objKey ) {

        beginCustomCommand(COMMAND_CREATE_OBJECT, cls, objKey);
        endCommand();
    }

    private final void updatePeer( INativelyMirrored obj ) {

        beginSimpleCommand(COMMAND_UPDATE_OBJECT, obj);
        // The object writes its own fields into this stream between the command brackets, and it
        // is marked clean only after the command is closed.
        obj.writeNativeData(this);
        endCommand();

        // mark obj as clean
        obj.markNativeClean();
    }

    private final void updatePeers( Collection<? extends INativelyMirrored> objs ) {

        for (INativelyMirrored o : objs) {
            updatePeer(o);
        }
    }

    public final void execMethod( Class cls, INativeObject obj, int method, Object... args ) {

        // Uses the class passed in, not obj.resolveNativeClass(). Layout: key, class key, object
        // key, method number, then the arguments.
        beginCustomCommand( COMMAND_EXEC_METHOD, cls, obj.getKey() );

        writeInt( method );

        writeObjects( args );

        endCommand();
    }

    public final void execStaticMethod( Class cls, int method, Object... args ) {

        // The static form has no object key: key, class key, method number, arguments.
        beginStaticCustomCommand( COMMAND_EXEC_STATIC_METHOD, cls );

        writeInt( method );

        writeObjects( args );

        endCommand();
    }

    public final void deletePeer( INativeObject obj ) {

        scheduleFlush(5000L);

        beginSimpleCommand(COMMAND_DELETE_OBJECT, obj);
        endCommand();
    }

    public final void deletePeers( Collection<? extends INativeObject> objs ) {

        for (INativeObject o : objs) {
            deletePeer(o);
        }
    }

    @Override
    public final void flush() {
        super.flush();
    }

    @Override
    protected void dispatch(ByteBuffer readBuffer, ByteBuffer writeBuffer) {

        // The length runs from the last command's key byte to the current write position. If
        // dispatch happens mid-command, this is the partial length written so far.
        d_lastCommandLengthB = getWritePosition() - d_lastCommandPosition;

        // With a single command, the first and last command are the same one.
        if (d_numCommands == 1) {
            d_firstCommandLengthB = d_lastCommandLengthB;
        }

        dispatch( readBuffer, writeBuffer, d_numCommands, d_commandStatus,
                  d_firstCommandLengthB, d_lastCommandLengthB );

        // If a command is still being written, counting restarts at 1 so it continues in the next
        // batch, and strong references are kept until it completes.
        if (d_commandStatus == COMMAND_STATUS_INCOMPLETE) {
            d_numCommands = 1; // preserve first command, on Java side
        }
        else {
            d_numCommands = 0;

            clearStrongReferences();
        }    // dispatched a full command, can remove strong refs to objects

        // Resetting to 0 makes the next length measurement start from the beginning of the buffer.
        d_lastCommandPosition = 0;

        ++d_numFlushes;
    }

    /**
     * Taken under the same lock that brackets each command.
     */
    public void resetFlushCount() { lockWriteBuffer(); d_numFlushes = 0; unlockWriteBuffer(); }

    public int getFlushCount() { return d_numFlushes; }
}
