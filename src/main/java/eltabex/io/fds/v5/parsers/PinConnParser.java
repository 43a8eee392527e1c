/*
 * Collects named output pins and pending input requests during parsing, then connects them in a
 * single pass. Callers publish pins under an id with addOutputName and queue an input pin with the
 * ids it needs through markInputForRetrieval. Both must happen before process(toConsume, fail)
 * runs, because that pass only reads the two collections and throws on the first id it cannot
 * serve.
 */
package eltabex.io.fds.v5.parsers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eltabex.Intl;
import eltabex.domain.signals.IInPin;
import eltabex.domain.signals.IOutPin;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

/**
 * Oversees and manages allocation of output pins
 * and connection of all inputs and outputs.
 *
 */
public class PinConnParser extends AFDS5Parser
{
    /**
     * Several pins may share one id, so each id maps to a list kept in insertion order, which is
     * the order the connection pass tries them.
     */
    private final Map<String, List<IOutPin> > d_idPinMap = new HashMap<String, List<IOutPin> >();
    /**
     * Inputs waiting to be connected, in the order they were queued; nothing is removed after the
     * pass.
     */
    private final List<InputRetrieval> d_retrievalList = new ArrayList<InputRetrieval>();

    public PinConnParser(FDS5ParsingInfo pi)
    {
        super(pi);
      }

    public boolean outputNameExists(String name)
    {
        return d_idPinMap.containsKey(name);
      }

    /**
     * Appends without any duplicate check and creates the list on first use; always returns true.
     */
    public boolean addOutputName(IOutPin outPin, String name)
    {
        List<IOutPin> outPinList = d_idPinMap.get(name);
        if (outPinList == null) {
            outPinList = new ArrayList<IOutPin>();
            d_idPinMap.put(name, outPinList);
          }
        outPinList.add(outPin);
        return true;
      }

    public void markInputForRetrieval(FDSParseRecord rec, IInPin inPin, List<String> inNames)
    {
        // A null name list becomes an empty one, so the queued entry connects nothing instead of
        // failing in process.
        if (inNames == null)
            inNames = new ArrayList<String>(0);
        d_retrievalList.add(new InputRetrieval(rec, inPin, inNames));
      }

    @Override
    public void getRecordTypes(Set<String> namelist)
    {
        namelist.add("CTRL");
        namelist.add("DEVC");
        namelist.add("OBST");
        namelist.add("VENT");
        namelist.add("HOLE");
      }

    @Override
    public void getUnsupportedFields(String namelist, Set<String> fields)
    {}

    @Override
    public void process(Collection<FDSParseRecord> toConsume, Collection<FDSParseRecord> fail) throws FDSRecordFormatException
    {
        // Each requested id must have at least one registered pin, and one of those pins must
        // accept the input. Either failure throws with the requesting record, which stops the pass
        // and leaves the connections already made in place.
        for (InputRetrieval inRetrieval : d_retrievalList) {
            for (String inName : inRetrieval.inputIDs) {
                List<IOutPin> outPins = d_idPinMap.get(inName);
                if (outPins == null) {
                    throw new FDSRecordFormatException(inRetrieval.rec,
                        String.format(Intl.__("Could not find control input: %s"), inName)
                        );
                }

                // We now have one or more outputs with the same name.  We need
                // to decide which one can service the input we have.
                boolean conned = false;
                // The first compatible pin wins; once one connects, the later pins under the same
                // id are not tried.
                for (IOutPin outPin : outPins) {
                    if (inRetrieval.inPin.canConnect(outPin)) {
                        inRetrieval.inPin.connect(outPin);
                        conned = true;
                        break;
                      }
                   }
                if (conned == false) {
                    throw new FDSRecordFormatException(inRetrieval.rec,
                        String.format(Intl.__("Invalid input, %s."), inName));
                   }
               }
           }
    }

    /**
     * Returns false for every record handed to it one at a time.
     */
    @Override
    protected boolean process(FDSParseRecord rec) throws FDSRecordFormatException {return false;}

    /**
     * Holds one queued request; rec is kept only so that connection errors can name the record
     * that asked for the input.
     */
    private static class InputRetrieval
    {
        public final FDSParseRecord rec;
        public final IInPin inPin;
        public final List<String> inputIDs;

        public InputRetrieval(FDSParseRecord rec,
                              IInPin inPin,
                              List<String> inputIDs)
        {
            this.rec = rec;
            this.inPin = inPin;
            this.inputIDs = inputIDs;
          }
      }
}
