package com.torbetia.client;

import com.torbetia.utilities.EventDrivenXMLParser;
import com.torbetia.utilities.StringUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Builds a tree of aciObject nodes from the parser's open, close and text callbacks, using the
 * stack and the two flags below. Nothing here resets the top node or the stack, so calling the
 * parser again appends to the same tree.
 */
public class XML2ACIParser extends EventDrivenXMLParser {

    //-------------------------------------------------------------------------------------
    //  Instance data members
    //-------------------------------------------------------------------------------------

    /**
     *  Stores the topmost node down.  It is a dummy node.  We begin populating the
     *  linked list from its first aciObject.
     */

    private final aciObject m_acioTopNode;

    /**
     *  We push a node onto the stack every time we encounter an opening tag, so that
     *  if a new tag opens before the previous one closed, we know which one to add the
     *  new object to.
     */

    private final Stack m_stkActiveNodes;


    /**
     *  The class of aciObject we are supposed to be constructing for each node.  It is
     *  instantiated reflectively through its public constructor taking one Integer.
     */

    private final Class m_clAciObjectClass;

    /**
     *  Variable to hold the character buffer of the current tag before we flush it.
     */

    private StringBuffer m_sbCurrentCharData;


    /**
     *  The encoding of the XML document, as declared in the XML declaration.  The variable
     *  is initialised to UTF-8, in case this default is desired.
     */

    private String m_sEncoding;

    /**
     * Gates all output from log().
     */
    private static boolean debug = false;

    //-------------------------------------------------------------------------------------
    //  Data members for keeping track of the lay of the land
    //-------------------------------------------------------------------------------------

    /**
     *  This must be initialized to true by default.  This is because at the first occurrence
     *  of an opening tag we need to know whether to add this object as a child to the most
     *  recently opened object, or a sibling if the last opened object has already been closed.
     *  If some initialization doesn't happen we risk encountering exceptions.
     */

    private boolean lastTagWasClose = true;

    /**
     *  This must be initialized to false by default.
     *  @see #lastTagWasClose
     */

    private boolean lastTagWasOpen = false;

    //-------------------------------------------------------------------------------------
    //  End of data members for keeping track of the lay of the land
    //-------------------------------------------------------------------------------------


    /**
     *  Constructor for the class.
     *  @param clAciObjectClass The class in the aciObject hierarchy into which xml is to be read.
     */

    public XML2ACIParser(Class clAciObjectClass) {
        m_clAciObjectClass = clAciObjectClass;

        // This placeholder is named "aciroot". The first real tag is linked as its sibling, not
        // its child, which is why getAciRoot() returns the next entry.
        m_acioTopNode = constructNodeObject();
        m_acioTopNode.addVariable(new aciObjectVariable("ACIO NODE NAME", "aciroot"));

        m_stkActiveNodes = new Stack();
        // The placeholder starts on the stack so that the first opening tag finds an active node
        // to attach to.
        m_stkActiveNodes.push(m_acioTopNode);

        // Initialize the encoding to UTF-8.  We may set this properly in our element handler.

        m_sEncoding = "UTF-8";
    }

    /**
     *  Returns the contents of the parsed XML document as an aciObject list.  It goes in
     *  a brute force manner - it adds an XML node as a child / sibling to the most
     *  recently added XML node.  Wherever the root tag should appear is essentially a
     *  "dummy parent".  Thus, the root tag is returned a child of the dummy parent.
     */

    public aciObject getAciRoot() {
        return (m_acioTopNode.aciObjectNextEntry());
    }

    /**
     * Records the encoding declared in the XML declaration, if one is given.
     */

    public void XMLElementHandler(String sTagName, Hashtable htAttributes) {
        // Only the "encoding" attribute is read. A value that fails strValid keeps the previous
        // encoding, which starts as UTF-8.
        String sEncoding = (String) htAttributes.get("encoding");

        if (StringUtils.strValid(sEncoding)) {
            m_sEncoding = sEncoding;
        }
    }

    /**
     *  Actually this is called at every opening tag.
     */

    public void startElementHandler(String sTagName, Hashtable htAttributes) {
        Enumeration enumAttributeKeys;
        String sAttribName;
        String sAttribValue;

        aciObject acioThisNode = constructNodeObject();
        int nErr = -1;

        // constructNodeObject never returns null. Attributes are added and the node is linked only
        // when addVariable returns 0; otherwise the tag is dropped, but the flags below are still
        // updated.
        if (acioThisNode != null) {
            nErr = acioThisNode.addVariable(new aciObjectVariable("ACIO NODE NAME", sTagName));
        }

        if (nErr == 0) {
            enumAttributeKeys = htAttributes.keys();

            while (enumAttributeKeys.hasMoreElements()) {
                sAttribName = (String) enumAttributeKeys.nextElement();
                sAttribValue = (String) htAttributes.get(sAttribName);

                acioThisNode.addAttribute(new aciObjectVariable(sAttribName, sAttribValue, false));
            }
        }

        // This pops the active node, so every branch below must push back whatever should stay
        // active.
        aciObject acioActiveNode = retrieveCurrentlyActiveNode();

        if (nErr == 0 && acioActiveNode != null) {
            // After an opening tag, the new node is a child of the still-open node, and the parent
            // goes back on the stack beneath it. After a closing tag, the new node is a sibling of
            // the node that just closed, and that closed node is replaced on the stack by the new
            // one.
            if (lastTagWasOpen) {
                acioActiveNode.addObject(acioThisNode);
                placeNodeOnStack(acioActiveNode);
            } else if (lastTagWasClose) {
                acioActiveNode.addNextObject(acioThisNode);
            }

            // The new node is now on top, so its text and any children attach to it.
            placeNodeOnStack(acioThisNode);
        }

        lastTagWasClose = false;
        lastTagWasOpen = true;

        // Throw away our buffer of character data.  We'll be concatenating any new text to it.

        m_sbCurrentCharData = new StringBuffer("");
    }

    /**
     *  Actually this is called at a closing tag, and flushes the text buffer into the open node
     */

    public void endElementHandler(String sTagName) {
        // A close directly after an open marks a leaf. Only leaves get an "ACIO NODE VALUE". The
        // node is pushed back so that the next opening tag becomes its sibling.
        if (lastTagWasOpen) {
            aciObject acioActiveNode = retrieveCurrentlyActiveNode();

            acioActiveNode.addVariable(new aciObjectVariable("ACIO NODE VALUE", m_sbCurrentCharData.toString()));
            placeNodeOnStack(acioActiveNode);
        } else if (lastTagWasClose) {
            // Compare this closing tag with names of the nodes currently on stack

            String sNodeName = " ";
            // The node popped here is the child that closed just before, never the tag now
            // closing, so it is discarded before any name is compared. For <a><b>x</b></a>, the
            // stack [a, b] becomes [a] at </a>.
            aciObject acioNode = retrieveCurrentlyActiveNode();    // Now at top of stack

            while (acioNode != null && !sNodeName.equals(sTagName)) {
                acioNode = retrieveCurrentlyActiveNode();
                sNodeName = acioNode.paramGetString("ACIO NODE NAME");
            }

            // The matching node stays on top, so the next opening tag is linked as its sibling.
            // Nodes above it are dropped from the stack.
            placeNodeOnStack(acioNode);     // Put the matching node back on the stack.
        }

        lastTagWasClose = true;
        lastTagWasOpen = false;
    }

    /**
     *  Adds to the stringbuffer of character data for the current tag
     */

    public void charDataHandler(String sCharData) {
        // Guard against character data arriving before any opening tag.
        if (m_sbCurrentCharData == null) {
            m_sbCurrentCharData = new StringBuffer();
        }

        m_sbCurrentCharData.append(sCharData);
    }

    /**
     *  Retrieved the tag most recently placed on stack (LIFO).  Returns null if stack is empty
     */

    private aciObject retrieveCurrentlyActiveNode() {
        aciObject acioCurrentlyActiveNode = null;

        // Because emptiness is checked first, an empty stack yields null rather than an exception.
        if (!m_stkActiveNodes.empty()) {
            try {
                acioCurrentlyActiveNode = (aciObject) m_stkActiveNodes.pop();
            } catch (EmptyStackException ese) {
                acioCurrentlyActiveNode = null;
            }
        }

        return (acioCurrentlyActiveNode);
    }

    /**
     *  Accepts an aciObject, then places it on the stack.  This is done in startElementHandler
     *  and endElementHandler for various reasons
     */

    private void placeNodeOnStack(aciObject acioNode) {
        m_stkActiveNodes.push(acioNode);
    }

    /**
     *  Creates an instance of the aciObject or subclass that we have been told to create.
     */

    aciObject constructNodeObject() {
        // The class must have a public constructor taking an Integer. Any failure falls back to a
        // plain aciObject of the same type, so this never returns null.
        aciObject acioNode = null;
        Object oNode;

        try {
            // Create the node via the Reflection API, passing the object type as an Integer
            // init argument.

            Integer ioType = new Integer(aciObject.ACI_DATA);

            // getConstructor matches parameter types exactly, so a constructor taking a primitive
            // int does not qualify.
            Class[] claParamList = {ioType.getClass()};
            Object[] oaInitArgs = {ioType};

            Constructor oACIOConstructor = m_clAciObjectClass.getConstructor(claParamList);
            oNode = oACIOConstructor.newInstance(oaInitArgs);

            acioNode = (aciObject) oNode;
        } catch (NoSuchMethodException nsme) {
            log("XML2ACIParser.constructNodeObject - All objects extending aciObject must have a public constructor taking one Integer argument.");

            log("XML2ACIParser.constructNodeObject - The " + m_clAciObjectClass.getName() +" class does not have such a constructor.");

            log("XML2ACIParser.constructNodeObject - Defaulting to aciObject to construct linked list.");
        } catch (SecurityException se) {
            log("XML2ACIParser.constructNodeObject - All objects extending aciObject must have a public constructor taking one Integer argument.");
        } catch (InvocationTargetException ite) {
            Throwable thr = ite.getTargetException();

            log("XML2ACIParser.constructNodeObject - object constructor threw exception of class " + thr.getClass().getName() + " with message " + thr.getMessage());
        } catch (Exception e) {
            e.printStackTrace(System.err);
            log("XML2ACIParser.constructNodeObject - caught exception of class " + e.getClass().getName() + " with message " + e.getMessage());
        } finally {
            log("XML2ACIParser.constructNodeObject - Defaulting to aciObject to construct linked list.");

            // This runs on every path, which guarantees a node even when reflection threw.
            if (acioNode == null) {
                acioNode = new aciObject(new Integer(aciObject.ACI_DATA));
            }
        }

        return (acioNode);
    }

    private void log(String str) {
        if (debug) {
            System.out.println(str);
        }
    }
}
