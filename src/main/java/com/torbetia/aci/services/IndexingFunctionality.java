package com.torbetia.aci.services;

import com.torbetia.aci.exceptions.IDOLException;
import com.torbetia.aci.exceptions.IndexingException;

import java.util.List;

/**
 * The interface for ACI Indexing services.
 */
public interface IndexingFunctionality {

    /**
     * Add a new document to an IDOL server, specifying a profile file. If the
     * document has an associated no-file, this must also be added using the add
     * command.
     * 
     * @param indexDocument
     *            Text to add to an IDOL database.
     * @param parameters
     *            A list of action parameters.
     * @return A return code.
     * @throws IndexingException
     *             If some error occurs during indexing.
     *             Parameters that can possibly be supplied to dreAdd:
     *              XRefHTMLDeCheck
     *              XMLParse
     *              ProfileFile
     *              ProfileField
     *              NoProfile
     *              UseTempFile
     *              Priority
     *              dumpidx
     *              XIDXPreParseCommand
     *              Case
     *              LogFile
     */
    long dreAdd(String indexDocument, List parameters) throws IndexingException;

    /**
     * Delete a document reference or full document from the server. All
     * document references must be deleted before deleting the main document
     * "body", or the body will remain in the index as unreferenceable.
     * 
     * @param parameters
     *            A list of action parameters.
     * @return A return code.
     * @throws IndexingException
     *             If some error occurs during indexing. Parameters that can
     *             possibly be supplied to dreDelete: docs, DREdbname
     */
    long dreDelete(List parameters) throws IndexingException;

    /**
     * Replace all instances of a document, or create it if it cannot be found
     * in the index.
     * 
     * @param indexDocument
     *            Text to be replaced in an IDOL database.
     * @param parameters
     *            A list of action parameters.
     * @return A return code.
     * @throws IndexingException
     *             If some error occurs during indexing. Parameters that can
     *             possibly be supplied to dreReplace: replacereference,
     *             newreference, XRefHTMLDeCheck, XMLParse, ProfileFile,
     *             ProfileField, NoProfile, CheckLevel, MetaCheckLevel
     */
    long dreReplace(String indexDocument, List parameters) throws IndexingException;

    /**
     * Change the metadata of existing documents, specified by their references.
     * 
     * @param parameters
     *            A list of action parameters.
     * @return A return code.
     * @throws IndexingException
     *             If some error occurs during indexing. Parameters that can
     *             possibly be supplied to dreChangeMeta: docs, DREMetaDiscard,
     *             DREMetaRemove, DREMetaMerge, DREsetField,
     *             DREdeleteAllFields
     */
    long dreChangeMeta(List parameters) throws IndexingException;

    /**
     * Create a new database if it does not already exist.
     * 
     * @param parameters
     *            A list of action parameters.
     * @return A return code.
     * @throws IndexingException
     *             If some error occurs during indexing. Parameters that can
     *             possibly be supplied to dreCreateDbase: DREDbNum, DREdbname
     */
    long dreCreateDbase(List parameters) throws IndexingException;

    /**
     * Delete a database.
     * 
     * @param parameters
     *            A list of action parameters.
     * @return A return code.
     * @throws IndexingException
     *             If some error occurs during indexing. Parameters that can
     *             possibly be supplied to dreDelDbase: DREdbname
     */
    long dreDelDbase(List parameters) throws IndexingException;

    /**
     * Delete a document from the server. By default, this deletes all
     * references to a document, and does not delete needlinks to it. By default
     * autoref truncation is enabled, so the documents specified must include an
     * & character to act as a wildcard.
     * 
     * @param parameters
     *            A list of action parameters.
     * @return A return code.
     * @throws IndexingException
     *             If some error occurs during indexing. Parameters that can
     *             possibly be supplied to dreDeleteDoc: DREDbName,
     *             DREDeleteReference, DREDeleteBody, DREDeleteLinks, DREAutoref
     */
    long dreDeleteDoc(List parameters) throws IndexingException;

    /**
     * Expire references in the index, either based on deletion date (after
     * DREdeleteRefsAfter) or index date (after DREEditRefMaxDate). By default,
     * the command expires references and document clusters. You can optionally
     * supply the DREKillOrphans and DREdeleteOldDatabases actions.
     * 
     * @param parameters
     *            A list of action parameters.
     * @return A return code.
     * @throws IndexingException
     *             If some error occurs during indexing. Parameters that can
     *             possibly be supplied to dreExpire:DREexpireDeletedRef,
     *             DREexpireDeletedUntil, DREEditRefMaxDate, DREdbname,
     *             DREKillOrphans, DREdeleteOldDatabases
     */
    long dreExpire(List parameters) throws IndexingException;

    /**
     * Export indexed data to an IDX file. When this action is used, no data is
     * indexed to the ACI Server. The IDOL server creates an IDX file in the
     * directory containing the repartition, and ensures that the data contained
     * in the IDX file has the format Number of Dbases | database 1 | database 2
     * | etc, Number of documents | database number | reference | detail level |
     * etc This command can only be used if the Key Value Index is enabled. If
     * the server parameter Index in KeyValStore is enabled, a Key Value Index
     * will be enabled.
     * 
     * @param parameters
     *            A list of action parameters.
     * @return A return code.
     * @throws IndexingException
     *             If some error occurs during indexing. Parameters that can
     *             possibly be supplied to dreExportIdx:exportSynonyms,
     *             exportConcepts, exportTraditionalIndex, PartialDreval,
     *             FullDreInfo
     */
    long dreExportIdx(List parameters) throws IndexingException;

    /**
     * Exports indexed data to an XML file. When this action is used, no data is
     * indexed into the ACI server. By default, the command is case sensitive.
     * For every term token present in the database, the server outputs all the
     * document names and fields where the term is present.
     * 
     * @param parameters
     *            A list of action parameters.
     * @return A return code.
     * @throws IndexingException
     *             If some error occurs during indexing. Parameters that can
     *             possibly be supplied to dreExportXml:Case, StartWord, amount,
     *             OutFile, SortBy, Reverse
     */
    long dreExportXml(List parameters) throws IndexingException;

    /**
     * Permanently remove all references to a document ready for re-indexing.
     * Use this when a document has been updated. By default, the command
     * preserves the state of all the links to and from the document.
     * 
     * @param parameters
     *            A list of action parameters.
     * @return A return code.
     * @throws IndexingException
     *             If some error occurs during indexing. Parameters that can
     *             possibly be supplied to dreRemoveDbase: docs, DREEditDocLinks,
     *             DREEditDocAutoref
     */
    long dreRemoveDbase(List parameters) throws IndexingException;

    /**
     * Undelete a deleted document. Use this if a deleted document has not yet
     * been expired. A deleted document is just flagged for deletion at a later
     * date.
     * 
     * @param parameters
     *            A list of action parameters.
     * @return A return code.
     * @throws IndexingException
     *             If some error occurs during indexing. Parameters that can
     *             possibly be supplied to dreUnDeleteDoc: Docs, DREdbname,
     *             DREAutoref
     */
    long dreUndeleteDoc(List parameters) throws IndexingException;

    /**
     * Mirror the contents of one database into another. By default, the command
     * synchronizes references.
     * 
     * @param parameters
     *            A list of action parameters.
     * @return A return code.
     * @throws IndexingException
     *             If some error occurs during indexing. Parameters that can
     *             possibly be supplied to dreSync: Sync1, Sync2,
     *             SyncOne, SyncSheet, SyncTwo, DREAutoref, DRELoadCheckPoint,
     *             DRENoText, SaveCheckPoint, TimeBetweenCP, FolderSync,
     *             DREgroupRefsByDB, DREDoNotDoSyncMeta, DREMergeMetaInto,
     *             DREMergeMetaUsingTime
     */
    long dreSync(List parameters) throws IndexingException;
    
    /**
     * Adds a document to the IDOL archive. This takes the document and adds it 
     * to the archive.
     * @param document The document to add to the archive.
     * @param languageType The language type of the document.
     * @throws IDOLException If the document could not be added.
     */
    void dreAdd(String document, String languageType) throws IDOLException ;

    /**
     * Deletes the document from the Archive. (Tag field).
     * @param reference The name of the document to be deleted from the archive.
     * @throws IDOLException If the document could not be deleted.
     */
    void dreDelete(String reference) throws IDOLException ;

    /**
     * Replaces documents in the archive with the given index data.
     * @param data The index data of the documents that replace the stored ones.
     * @throws IDOLException If the documents could not be replaced.
     */
    void dreReplace(String data) throws IDOLException ;
}
