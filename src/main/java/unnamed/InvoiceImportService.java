/*
 * Persists KSeF order documents and imported invoice documents in the shared document tables, and
 * manages the Download and Upload directories that hold invoice package files. saveImportOrder and
 * saveExportOrder create or touch an order record, updateImportOrder and updateExportOrder advance
 * its status and linked parameter and invoice-list texts, and loadExistingOrders reads the
 * still-active orders back, counting each import order's package files on disk. saveInvoiceDoc
 * stores one downloaded invoice with its counterparty slots, texts and file, while
 * readExportContext and saveExportResult map export results back onto existing documents by
 * document number. loadImportConfig and loadImportConfigPerShop build ImportSchedule objects from
 * stored configuration entries and per-shop options. Most public methods acquire a pooled
 * connection, check that the helper tables exist, do their writes in one transaction, roll back
 * and rethrow on any Throwable, and close and release the connection in finally.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.stream.Stream;

import pl.com.galnolix.pcksef.server.ServerContext;

/**
 * Usługa operująca na bazie danych oraz systemie plików,
 * obsługująca dokumenty typu "zlecenie KSeF"
 */
public class InvoiceImportService
{
    /**
     * Option key codes fetched for each shop in one ShopOption.load call inside
     * loadImportConfigPerShop; every option that method looks up in the returned map uses one of
     * these codes, so a new per-shop option must be added here before it can be read.
     */
    private static final int importFieldIds[] = new int[]
    {
        ShopOption.Key.znkoTypDatyOdImpKSeF.code(),
        ShopOption.Key.znkoWymusImpFakturDataOdImpKSeF.code(),
        ShopOption.Key.znkoImpFakturDataOdImpKSeF.code(),
        ShopOption.Key.znkoImpFakturTypPodmiotuImpKSeF.code(),
        ShopOption.Key.znkoCzyZalacznikImpKSeF.code(),
        ShopOption.Key.znkoImpFakturOddzialowychImpKSeF.code(),
        ShopOption.Key.znkoDataOstImpFakturZKSeF.code(),
    };
    
    /**
     * Counterparty data returned by findCounterpartyByNip and findCounterpartyById and used by
     * saveInvoiceDoc to fill in the invoice's counterparty id, NIP and name.
     */
    public static class Counterparty
    {
        /**
         * Key of the counterparty row; the lookups never return a Counterparty whose id is null.
         */
        public Integer counterpartyId;
        public String name;
        public String nip;
    }

    /**
     * Result of findOrder: the matched order document and the resource ids of its linked parameter
     * file and invoice-list file, either of which stays null when no link of that type exists.
     */
    public static class OrderRef
    {
        public Integer docId;
        public Integer counterpartyId;
        /**
         * Resource id taken from the order's parameter-file link; saveImportOrder reuses that
         * resource for a new child order.
         */
        public Integer parametersDocId;
        /**
         * Resource id taken from the order's invoice-list link; saveImportOrder sets that
         * resource's number to 0 when a child order is created.
         */
        public Integer invoiceListDocId;
    }

    //zlecenie importu
    
    //utworzenie rekordu tekstu dokumentu (tekst obcinany do 255 znakow)
    private static DocText createTextRecord( int docId, int type, String value )
    {
        // Builds an unsaved DocText and leaves saving to the caller, so it joins whatever
        // transaction the caller has open; value must not be null because its length is read.
        DocText docText = new DocText();
        docText.setDocId( docId );
        docText.setType( type );
        // Texts are limited to 255 characters, e.g. a 300-character status text is stored as its
        // first 255 characters and the rest is dropped.
        if( value.length() > 255 ) // jeżeli dłuższy od 255 znaków, obcinamy 
        { 
            docText.setText( value.substring( 0, 255 ) ); 
        } 
        else 
        { 
            docText.setText( value ); 
        } 
        return docText;
    }

    //utworzenie rekordu dlugiego zasobu
    private static LongResource createFileRecord( DbConnection con, LongResource.Kind kind, String description, String headerInfo, String docComment ) throws Exception
    {
        // Creates and saves a text-type long resource record with number 1, which loadImportOrder
        // treats as the active state, and returns it so the caller can link it and write its text
        // by id.
        LongResource fileRecord = new LongResource();
        fileRecord.setKind( kind.code() );
        fileRecord.setType( LongResource.Type.tdzTXT.code() );
        fileRecord.setNumber( 1 );
        // The three string arguments map as headerInfo to name, description to title and
        // docComment to footer; saveInvoiceDoc and saveExportResult depend on this order.
        fileRecord.setName( headerInfo );
        fileRecord.setTitle( description );
        fileRecord.setNote( "" );
        fileRecord.setFooter( docComment );
        // Each new record draws a fresh counter from LongResource.nextId on the same connection,
        // so it comes from the caller's transaction.
        fileRecord.setCounter( LongResource.nextId( con, false ) );
        
        // Saved at once so that getId() is available to the caller for the DocLink and the text
        // row.
        fileRecord.save( true, con, false );
        return fileRecord;
    }
    
    //wyszukiwanie zlecenia
    private static OrderRef findOrder( DbConnection con, ImportKind kind, Integer counterpartyId, boolean close ) throws Exception
    {
        // Finds the oldest order of the given kind whose Aktywny flag is 0, optionally restricted
        // to one counterparty, and returns null when none qualifies; close decides whether the
        // borrowed connection is closed here, and saveImportOrder passes false because it keeps
        // using it.
        OrderRef result = null;
 
        try
        { 
            // Ascending date order plus the one-row limit picks the oldest matching order.
            String orderBy = "order by d.Data asc";

            String cQry = "";
            // Only when a counterparty is given does an EXISTS clause require a DokDodKth row for
            // the same document with meaning 1000 and that counterparty id.
            if (counterpartyId != null) {
                cQry = "and exists (select 1 from DokDodKth ddk where ddk.DokId = d.DokId and ddk.Znaczenie = :dZnaczenie and ddk.KontrId = :dKontrId)";
            }

            // Aktywny = 0 selects orders written with enabled false, since the save methods store
            // enabled as 1 and disabled as 0 in that column.
            String part1 = "d.DokId, d.Data from Dok d where TypDok = :dTypDok and Opcja1 = :dOpcja1 and Aktywny = 0";
            String query;
            // Row limiting differs by dialect: MySQL and PostgreSQL put LIMIT 1 after the ORDER
            // BY, other databases put TOP 1 after SELECT.
            if( con.getDbType() == DbPool.DatabaseType.MYSQL || con.getDbType() == DbPool.DatabaseType.POSTGRESQL )
            { query = String.format( "select %s %s %s limit 1", part1, cQry, orderBy ); }
            else
            { query = String.format( "select top 1 %s %s %s", part1, cQry, orderBy ); }

            ArrayList lpar = QueryParams.create();
            lpar.add( QueryParams.of( "dTypDok", DocType.tdZlecenieKSeF.code() ) );
            lpar.add( QueryParams.of( "dOpcja1", kind.code() ) );
            // The meaning code 1000 is the same slot number saveImportOrder uses for the order's
            // counterparty slot.
            lpar.add( QueryParams.of( "dZnaczenie", 1000 ) );
            
            if (counterpartyId != null) {
                // The counterparty parameter is bound only together with the EXISTS clause that
                // refers to it.
                lpar.add( QueryParams.of( "dKontrId", counterpartyId ) );
            }

            // queryOne returns null when nothing matches, which leaves result null.
            ResultRow row = con.queryOne( query, lpar, null, false );
            if( row != null )
            { //data zlecenia wczesniejsza niz za 30 dni
                // The row is accepted only when its Data sorts before maxdata, the value obtained
                // from DateUtil.now() after addDays( 30 ) is applied to it; otherwise the method
                // returns null even though a row was found.
                DateValue order1_Data = row.getDate( "Data" );
                DateValue maxdata = DateUtil.now();
                maxdata.addDays( 30 );
                if( order1_Data.compareTo( maxdata ) < 0 )
                {
                    result = new OrderRef();
                    result.docId = row.getInteger( "DokId" );
                    
                    result.counterpartyId = counterpartyId;
                    
                    // Scans every link of the found order; the parameter link fills
                    // parametersDocId and the invoice-list link fills invoiceListDocId, and a
                    // later link of the same type replaces an earlier one.
                    ArrayList<DocLink> docLinks = DocLink.listLinks( con, result.docId, false );
                    for( int i = 0; i < docLinks.size(); i++ )
                    {
                        DocLink docLink = docLinks.get(i);
                        if( docLink.type() == DocLink.Type.dokdzParametryZlecenia.code() )
                        { //plik z parametrami zlecenia
                            result.parametersDocId = docLink.resourceId();
                        }
                        else if( docLink.type() == DocLink.Type.dokdzListaPaczekFaktur.code() )
                        { //plik z lista paczek faktur
                            result.invoiceListDocId = docLink.resourceId();
                        }
                    }
                }
            }
        }
        catch( Throwable e )
        {
            // Any Throwable, including errors, is rethrown as a checked Exception with the same
            // message and the original as cause.
            throw new Exception( e.getMessage(), e );
        }
        finally
        {
            // Runs on success and on failure, so with close true the connection is closed even
            // when the query throws.
            if ( close )
            {
                con.close();
            }
        }
        
        return result;
    }

    //wstawienie wpisu dokumentu dodatkowego(zapisanie informacji o zleceniu do bazy)
    public static String saveImportOrder( ConnectionPool pool, String poolName, ImportOrder order ) throws Exception
    {
        // Either updates an existing order found by uuid or inserts a new import order with its
        // counterparty slot, parameter file, filter texts and numbering, and returns the order's
        // uuid; on insert it also writes back order.docId and order.registerId and may change
        // order's schedule.
        PooledConnection pc = null;
        DbConnection con = null;

        try
        {
            pc = pool.acquire( poolName );
            con = pc.connection();

            //upewnij się, że istnieją tablice pomocnicze
            DocRecord.ensureTable( con, false );
            // ensureTable is called for each helper table, then tableExists is checked; if any of
            // the three tables is still reported missing the method throws before touching data.
            LongResource.ensureTable( con, false );
            LongResourceText.ensureTable( con, false );
            DocLink.ensureTable( con, false );

            if( !LongResource.tableExists() || !LongResourceText.tableExists() || !DocLink.tableExists() )
            {
                throw new Exception( "[zapiszDokZleceniaImportuFaktur] Brak tablic DlugiZasob, DlugiZasobTxt, DokDlugizasob" );
            }

            
            DocRecord orderDoc = null;
            // A null uuid means a new order; a non-null uuid that matches no document also falls
            // through to the insert branch.
            if( order.uuid != null )
            { //znajdz
                orderDoc = DocRecord.findByUuid( con, order.uuid, false );
            }
            // The update branch changes only the comment and end time, then saves without calling
            // begin first, unlike the insert branch.
            if( orderDoc != null )
            { //aktualizuj
                if( order.comment != null )
                { //uaktualdnij komentarz
                    orderDoc.setComment( order.comment );
                }
                
                if( order.endTime != null )
                { //uaktualnij czas zakonczenia pobierania faktur
                    orderDoc.setEndDate( order.endTime.getDate() );
                    // The time of day is stored as seconds since midnight, e.g. 08:15:30 becomes
                    // 8*3600 + 15*60 + 30 = 29730; loadImportOrder adds these seconds back onto
                    // the stored date.
                    orderDoc.setEndSeconds( order.endTime.getHour()*3600 + order.endTime.getMinute()*60 + order.endTime.getSecond() );
                }
                
                orderDoc.save( true, con, false );
                return orderDoc.getUuid();
            }
            else
            { //załóż nowy
                
                Integer parentId = null;
                //dla wsadu faktur wg sklepow szukaj nieaktywnego zlecenia tego samego rodzaju
                //powiazanego z kontrahentem, ktoremu zostanie podporzadkowane nowe zlecenie
                OrderRef parentDocRef = null;
                // A parent is searched only for the per-shop batch kind with a counterparty; the
                // shared connection is kept open by passing close false.
                if( order.counterpartyId != null && order.kind == ImportKind.ktzImpWsadFakturWgSklepow )
                {
                    parentDocRef = findOrder( con, order.kind, order.counterpartyId, false );
                }

                orderDoc = new DocRecord();
                // parentId is always null at this point, so the parent id is set only when
                // findOrder returned an order.
                orderDoc.setParentId( parentId );
                if( parentDocRef != null )
                { //dodaj dokument jako potomny
                    orderDoc.setParentId( parentDocRef.docId );
                }
                // markNew makes save insert a new row rather than update one.
                orderDoc.markNew();
                orderDoc.setDocType( DocType.tdZlecenieKSeF.code() );
                orderDoc.setSourceType( order.kind.code() );//Opcja1
                orderDoc.setStatusCode( order.status.code() );
                orderDoc.setCounterSource( order.counterSource.code() );
                // enabled is stored in the Aktywny column: true becomes 1, which
                // loadExistingOrders selects, and false becomes 0, which findOrder selects.
                orderDoc.setActiveFlag( order.enabled ? 1 : 0 );//Aktywny
                orderDoc.setRunMode( order.runMode.code() );
                orderDoc.setMode( 1 );
                orderDoc.setFileCount( order.fileCount );
                orderDoc.setStartDate( order.startTime.getDate() );
                orderDoc.setStartSeconds( order.startTime.getHour() * 3600 + order.startTime.getMinute() * 60 + order.startTime.getSecond() );

                if( order.endTime != null )
                { //uaktualnij czas zakonczenia pobierania faktur
                    orderDoc.setEndDate( order.endTime.getDate() );
                    orderDoc.setEndSeconds( order.endTime.getHour()*3600 + order.endTime.getMinute()*60 + order.endTime.getSecond() );
                }
                else
                { //brak czasu zakonczenia - przyjmij czas rozpoczecia
                    // Without an end time the end date and seconds are copied from the start
                    // values set just above, so the order starts and ends at the same moment.
                    orderDoc.setEndDate( orderDoc.getStartDate() );
                    orderDoc.setEndSeconds( orderDoc.getStartSeconds() );
                }

                // Number series id precedence: order.docId, then the schedule's shop id, then the
                // next value from DocIdSequence; e.g. docId null and shopId 7 gives 7 with no
                // sequence call.
                Integer docId = order.docId;
                ImportSchedule cfg = order.schedule();
                if( docId == null )
                { //kolejny doc
                    if( cfg.shopId() != null )
                    { //sklep docelowy
                        docId = cfg.shopId();
                    }
                    
                }
                if( docId == null )
                {
                    docId = DocIdSequence.nextDocId( con,false );
                }
                // When the schedule names no shop, server user or client, the chosen number series
                // id becomes its server user id and the schedule is stored back on the order.
                if( cfg.shopId() == null && cfg.serverUserId() == null && cfg.clientId() == null )
                {
                    cfg.setServerUserId( docId );
                    order.setSchedule( cfg );
                }

                orderDoc.setNumberSeriesId( docId );
                // Writing the id back to order.docId lets later invoices saved by saveInvoiceDoc
                // use the same number series.
                order.docId = orderDoc.getNumberSeriesId(); //numeracja
                
                // Register precedence: order.registerId, then DefaultRegister.findDefault, then
                // DefaultRegister.defaultFallback; the resolved value is copied back to
                // order.registerId below.
                Integer regId = order.registerId;
                if( regId == null )
                { 
                    regId = DefaultRegister.findDefault( con, false );
                    if( regId == null )
                    { 
                        regId = DefaultRegister.defaultFallback( con, false );
                    } 
                } 
                
                orderDoc.setRegisterId( regId ); //numeracja
                order.registerId = orderDoc.registerId();

                if( order.comment != null )
                {
                    orderDoc.setComment( order.comment );
                }

                orderDoc.setOwnerId( ServerContext.ownerId() );
                // The transaction starts only now, so the lookups above run outside it, while the
                // document, slot, files, links and texts below commit or roll back together.
                con.begin();
                orderDoc.save( true, con, false );
                
                //dodaj slot kontrahenta
                if( order.counterpartyId != null )
                {
                    // Slot 1000 holds the order's counterparty; loadImportOrder reads it back from
                    // slot 1000 and findOrder filters on the same number.
                    DocSlot recipientSlot = new DocSlot();
                    recipientSlot.setDocId( orderDoc.getId() );
                    recipientSlot.setValueId( order.counterpartyId );
                    recipientSlot.setFormat( SlotFormat.DEFAULT );
                    recipientSlot.setSlot( 1000 );
                    recipientSlot.save( true, con, false );
                }
                
                // Parameters are stored as a long resource text linked to the order with the
                // parameter link type.
                String parameters = order.parametersText();
                if( parameters != null )
                { //plik z parametrami pobierania faktur
                    LongResource paramsFileRec = null;
                    // For a child order the parent's parameter resource is reused: it gets a new
                    // counter, kind, text type and number 1, and the new parameters text is then
                    // written to that same resource.
                    if( parentDocRef != null && parentDocRef.parametersDocId != null )
                    { //uzyj pliku parametrow dokumentu nadrzednego
                        paramsFileRec = LongResource.findById( con, parentDocRef.parametersDocId, false );
                        paramsFileRec.setCounter( LongResource.nextId( con, false ) );
                        paramsFileRec.setKind( LongResource.Kind.zdzKSeFParametryZlecenia.code() );
                        paramsFileRec.setType( LongResource.Type.tdzTXT.code() );
                        paramsFileRec.setNumber( 1 );
                        paramsFileRec.save( true, con, false );
                    }
                    else
                    { //utworz
                        paramsFileRec = createFileRecord( con, LongResource.Kind.zdzKSeFParametryZlecenia, "", "", "" );
                    }
                    // The parent's invoice-list resource is given number 0, which loadImportOrder
                    // treats as archived and skips when loading the parent.
                    if( parentDocRef != null && parentDocRef.invoiceListDocId != null )
                    { //zdezaktywuj plik z lista paczek faktur dokumentu nadrzednego
                        LongResource invListFileRec = LongResource.findById( con, parentDocRef.invoiceListDocId, false );
                        invListFileRec.setNumber( 0 );
                        invListFileRec.save( true, con, false );
                    }
                    
                    // paramsFileRec is either the reused parent record or the new one, so the text
                    // always goes to the resource that is linked next.
                    LongResourceText.saveText( con, paramsFileRec.getId(), parameters, false ); //tekst pliku
                    
                    DocLink docLink = new DocLink();
                    docLink.setDocId( orderDoc.getId() );
                    docLink.setResourceId( paramsFileRec.getId() );
                    docLink.setType( DocLink.Type.dokdzParametryZlecenia.code() );
                    docLink.save( true, con, false );
                }
                else if( parentDocRef != null )
                { //usun powiazanie z plikiem parametrow
                    // With a parent but no parameters, any parameter link of the new order is
                    // deleted; the document was created just above.
                    DocLink.deleteLink( con, orderDoc.getId(), DocLink.Type.dokdzParametryZlecenia.code(), false );
                }

                // Filter values are saved as document texts of types 426 (subject type), 427 (date
                // from) and 428 (date to), each limited to 255 characters by createTextRecord and
                // written only when set.
                if( cfg.filter().subjectType() != null )
                {
                    createTextRecord( orderDoc.getId(), 426, cfg.filter().subjectType().code() ).save( true, con, false );
                }
                if( cfg.filter().dateFrom() != null )
                {
                    createTextRecord( orderDoc.getId(), 427, cfg.filter().dateFrom().format() ).save( true, con, false );
                }

                if( cfg.filter().dateTo() != null )
                {
                    createTextRecord( orderDoc.getId(), 428, cfg.filter().dateTo().format() ).save( true, con, false );
                }

                // Everything written since begin is committed here; a failure before this point is
                // rolled back in the catch below.
                con.commit();

            }

            return orderDoc.getUuid();
        }
        catch( Throwable e )
        {
            // Rollback happens only when a transaction is open, so errors before begin or in the
            // update branch do not call it.
            if( con != null && con.inTransaction() )
            {
                con.rollback();
            }
            throw new Exception( e.getMessage(), e );
        }
        finally
        {
            // The connection is closed before the pooled handle is released, on every path
            // including the early return in the update branch.
            if( con != null )
            {
                con.close();
            }
            
            if( pc != null )
            {
                pc.release();
            }
        }
    }

    //obsluga plikow pobieranych w paczce
    public static String writePackageFile( String rootDir, String prefix, String baseName, 
            int lp, int ile, byte[] data ) 
            throws Exception
    {
        // Writes one package of a multi-part download to a .tmp file, then moves it to the final
        // .bin name and returns that full path; an existing file with either name is deleted
        // first.
        String dir = ensureDownloadDir( rootDir );

        // Example: baseName "abc", lp 3 and ile 12 give abc-paczka-0003-of-0012.bin, the numbers
        // padded to four digits.
        String nazwa_tmp = dir + String.format( "%s-paczka-%04d-of-%04d.tmp", baseName, lp, ile );
        String nazwa = dir + String.format( "%s-paczka-%04d-of-%04d.bin", baseName, lp, ile );
        // A non-empty prefix becomes a prefix: spaces turn into dashes and the result is
        // URL-encoded, e.g. "My Base" becomes My-Base-abc-paczka-0003-of-0012.bin;
        // listPackageFiles builds the same prefix to find these files.
        if( prefix != null && (prefix.isEmpty() == false) )
        {
            String tmp = prefix.replace( " ", "-" );
            prefix = URLEncoder.encode( tmp, StandardCharsets.UTF_8 );
        
            nazwa_tmp = dir + String.format( "%s-%s-paczka-%04d-of-%04d.tmp", prefix, baseName, lp, ile );
            nazwa = dir + String.format( "%s-%s-paczka-%04d-of-%04d.bin", prefix, baseName, lp, ile );
        }

        // A leftover .tmp with the same name is removed before writing.
        File oldTmpFile = new File( nazwa_tmp );
        if( oldTmpFile.exists() == true )
        { //skasuj
            oldTmpFile.delete();
        }
        
        // try-with-resources closes the stream even when write throws, in which case no .bin is
        // produced for this package.
        try( FileOutputStream wr = new FileOutputStream( new File( nazwa_tmp ) ) )
        {
            wr.write( data );
        }

        // The old .bin is deleted before the move because Files.move without options throws when
        // the target already exists; the move happens only after the data is fully written.
        File oldBinFile = new File( nazwa );
        if( oldBinFile.exists() == true )
        { //skasuj
            oldBinFile.delete();
        }

        //utwórz plik *.bin na podstawie istniejącego pliku *.tmp
        Files.move( Paths.get( nazwa_tmp ), Paths.get( nazwa ) );
        
        return nazwa;
    }
    
    /**
     * Returns rootDir plus Download plus a trailing separator, e.g. /data gives /data/Download/,
     * creating the directory if it is missing.
     */
    public static String ensureDownloadDir( String rootDir ) throws Exception
    {
        String dir = rootDir;
        
        // Adds a separator only when rootDir lacks one, so /data and /data/ give the same result.
        if( dir.endsWith( File.separator ) == false )
        {
            dir = dir + File.separator;
        }
        
        dir = dir + "Download";
        dir = dir + File.separator;

        File downloadDir = new File( dir );
        if( downloadDir.exists() == false )
        { //utwórz
            // mkdir creates just the last directory level, so rootDir must already exist; a false
            // result is turned into an exception.
            boolean mkdir = downloadDir.mkdir();

            if( !mkdir )
            {
                throw new Exception( "Nie udalo sie utworzyc katalogu do importu faktur: " + dir );
            }
        }

        return dir;
    }

    /**
     * Same path rules as ensureDownloadDir but for the Upload subdirectory, e.g. /data gives
     * /data/Upload/.
     */
    public static String ensureUploadDir( String rootDir ) throws Exception
    {
        String dir = rootDir;
        
        if( dir.endsWith( File.separator ) == false )
        {
            dir = dir + File.separator;
        }
        
        dir = dir + "Upload"; // katalog do eksportu faktur
        dir = dir + File.separator;

        File downloadDir = new File( dir );
        if( downloadDir.exists() == false )
        { //utwórz
            boolean mkdir = downloadDir.mkdir();

            if( !mkdir )
            {
                throw new Exception( "Nie udalo sie utworzyc katalogu do eksportu faktur: " + dir );
            }
        }

        return dir;
    }

    /**
     * Lists full paths of .bin files in the Download directory whose names start with the package
     * base name built like writePackageFile's; .tmp files are not counted.
     */
    public static ArrayList<String> listPackageFiles( String rootDir, String prefix, String baseName ) throws Exception
    {
        ArrayList<String> fileNames = new ArrayList<>();
        
        String dir = ensureDownloadDir( rootDir );
        
        try( Stream<Path> dirList = Files.list( Paths.get( dir ) ) )
        {
            Iterator<Path> j = dirList.iterator();
            while( j.hasNext() )
            {
                Path p = j.next();
                String localName = p.getFileName().toString();
                
                // The prefix is built from prefix and baseName with the same dash replacement and
                // URL encoding as writePackageFile, so both methods agree on names.
                String fileBaseName = baseName;
                if( prefix != null && (prefix.isEmpty() == false) )
                {
                    String tmp = prefix.replace( " ", "-" );
                    tmp = URLEncoder.encode( tmp, StandardCharsets.UTF_8 );
                    fileBaseName = String.format( "%s-%s", tmp, baseName );
                }

                // Matching is by prefix and .bin suffix only; e.g. base My-Base-abc matches
                // My-Base-abc-paczka-0001-of-0002.bin.
                if( localName.startsWith( fileBaseName ) && localName.endsWith( ".bin" ) )
                {
                    String fullPath = dir + localName;
                    fileNames.add( fullPath );
                }
            }
        }
        catch( Exception e )
        {
            // Exceptions, including failure to list the directory, go to the caller unchanged.
            throw e;
        }
        
        return fileNames;
    }
    
    /**
     * Deletes the file when present; a missing file or a failed delete leaves no error.
     */
    public static void deleteFileIfExists( String path )
    {
        File file = new File( path );
        if( file.exists() )
        { //skasuj
            file.delete();
        }
    }

    //aktualizacja parametrow zlecenia
    public static void updateImportOrder( ConnectionPool pool, String poolName, ImportOrder order ) throws Exception
    {
        // Writes a new status and related data onto an existing import order found by uuid, and
        // throws when the uuid is null or matches no document.
        PooledConnection pc = null;
        DbConnection con = null;

        try
        {
            pc = pool.acquire( poolName );
            con = pc.connection();

            //upewnij się, że istnieją tablice pomocnicze
            DocRecord.ensureTable( con, false );
            LongResource.ensureTable( con, false );
            LongResourceText.ensureTable( con, false );
            DocLink.ensureTable( con, false );

            if( !LongResource.tableExists() || !LongResourceText.tableExists() || !DocLink.tableExists() )
            {
                throw new Exception( "[aktualizujDokZleceniaImportuFaktur] Brak tablic DlugiZasob, DlugiZasobTxt, DokDlugizasob" );
            }

            
            DocRecord orderDoc = null;
            if( order.uuid != null )
            { //znajdz
                orderDoc = DocRecord.findByUuid( con, order.uuid, false );
            }
            if( orderDoc == null )
            { //błąd
                throw new Exception( String.format(
                    "[aktualizujDokZleceniaImportuFaktur] Nie znaleziono dokumentu nazwaBazy=%s, uuid=%s", poolName!=null?poolName:"", order.uuid ) );
            }
            else
            {
                // A transaction is opened before any change; parts of this method commit early and
                // reopen it, so not all changes roll back together.
                con.begin();

                if( order.comment != null )
                { //uaktualdnij komentarz
                    orderDoc.setComment( order.comment );
                }

                // fileCount and ksefRef are always overwritten, even with null, unlike the comment
                // which changes only when non-null.
                orderDoc.setFileCount( order.fileCount );
                orderDoc.setKsefRef( order.ksefRef );

                orderDoc.setStatusCode( order.status.code() );

                if( order.endTime != null )
                { //uaktualnij czas zakonczenia pobierania faktur
                    orderDoc.setEndDate( order.endTime.getDate() );
                    orderDoc.setEndSeconds( order.endTime.getHour()*3600 + order.endTime.getMinute()*60 + order.endTime.getSecond() );
                }
                // Orders that ended with an error or finished get mode 0, the same field
                // saveInvoiceDoc checks for 1 when matching an invoice.
                if( order.status == InvoiceStatus.spzBladPrzetwarzania ||
                    order.status == InvoiceStatus.spzZakonczone )
                { //zdezaktywuj zlecenie - zadanie jest zakonczone
                    orderDoc.setMode( 0 );
                }

                orderDoc.save( true, con, false );
                
                //commit
                if( order.status == InvoiceStatus.spzBladPrzetwarzania )
                { //commit przed dalszym przetwarzaniem
                    // For the error status the document change is committed at once, so a later
                    // failure in this method cannot undo the error status.
                    con.commit();
                    con.begin();
                }

                // Index 0 holds the parameter-file link and index 1 the invoice-list link; each
                // stays null when no such link exists.
                DocLink[] docLinks = new DocLink[2];
                ArrayList<DocLink> docLinksList = DocLink.listLinks( con, orderDoc.getId(), false );
                for( int i = 0; i < docLinksList.size(); i++ )
                {
                    DocLink docLink = docLinksList.get(i);
                    if( docLink.type() == DocLink.Type.dokdzParametryZlecenia.code() )
                    { //plik z parametrami zlecenia
                        docLinks[0] = docLink;
                    }
                    else if( docLink.type() == DocLink.Type.dokdzListaPaczekFaktur.code() )
                    { //plik z lista paczek faktur
                        docLinks[1] = docLink;
                    }
                }
                
                // Parameters are rewritten only on the error status; other statuses leave the
                // stored parameters as they are.
                if( order.status == InvoiceStatus.spzBladPrzetwarzania )
                { //plik z parametrami
                    String parameters = order.parametersText();
                    if( parameters != null )
                    { //plik z parametrami pobierania faktur
                        Integer parDocId = null;
                        
                        LongResource paramsFileRec = null;
                        // Without an existing link a new parameter resource and link are created;
                        // otherwise the linked resource's text is overwritten.
                        if( docLinks[0] == null )
                        { //utwórz
                            paramsFileRec = createFileRecord( con, LongResource.Kind.zdzKSeFParametryZlecenia, "", "", "" );
                            
                            DocLink docLink = new DocLink();
                            docLink.setDocId( orderDoc.getId() );
                            docLink.setResourceId( paramsFileRec.getId() );
                            docLink.setType( DocLink.Type.dokdzParametryZlecenia.code() );
                            docLink.save( true, con, false );
                            
                            parDocId = paramsFileRec.getId();
                        }
                        else
                        { //znajdz
                            parDocId = docLinks[0].resourceId();
                        }
                        
                        LongResourceText.saveText( con, parDocId, parameters, false ); //tekst pliku
                        
                        //commit
                        con.commit();
                        // The parameters are committed in their own transaction, and a new one is
                        // opened for the invoice list and status text.
                        con.begin();
                    }
                }
                
                {
                    Integer docDocId = null;
                    // The invoice list is written only when the order carries one; its text comes
                    // from order.invoiceListText().
                    if( order.invoiceList != null )
                    {
                        LongResource invListFileRec = null;
                        if( docLinks[1] != null )
                        { //istniejacy plik z lista paczek faktur
                            docDocId = docLinks[1].resourceId();
                            invListFileRec = LongResource.findById( con, docDocId, false );
                            // A list resource with number 0 was archived when a child order took
                            // over; it is reset to an active text record with number 1 and a new
                            // counter before its text is overwritten.
                            if( invListFileRec.getNumber() == 0 )
                            { //zdezaktualizowany plik - aktywuj
                                invListFileRec.setKind( LongResource.Kind.zdzKSeFListaFakturDoImportu.code() );
                                invListFileRec.setType( LongResource.Type.tdzTXT.code() );
                                invListFileRec.setNumber( 1 );
                                invListFileRec.setName( "" );
                                invListFileRec.setTitle( "" );
                                invListFileRec.setNote( "" );
                                invListFileRec.setFooter( "" );
                                invListFileRec.setCounter( LongResource.nextId( con, false ) );
                                
                                invListFileRec.save( true, con, false );
                            }
                        }
                        else
                        { //utwórz
                            // Without a list link a new resource and link are created in the
                            // current transaction.
                            invListFileRec = createFileRecord( con, LongResource.Kind.zdzKSeFListaFakturDoImportu, "", "", "" );
                            
                            DocLink docLink = new DocLink();
                            docLink.setDocId( orderDoc.getId() );
                            docLink.setResourceId( invListFileRec.getId() );
                            docLink.setType( DocLink.Type.dokdzListaPaczekFaktur.code() );
                            docLink.save( true, con, false );
                            
                            docDocId = invListFileRec.getId();
                        }

                        LongResourceText.saveText( con, docDocId, order.invoiceListText(), false ); //tekst pliku z lista ksef faktur
                    }
                }

                if( order.statusText != null )
                { //zapisz tekst statusu
                    // The status text is saved as a new type 429 text, limited to 255 characters.
                    createTextRecord( orderDoc.getId(), 429, order.statusText ).save( true, con, false );
                }

                // inTransaction is checked because a commit is called only when a transaction is
                // open.
                if( con.inTransaction() )
                {
                    con.commit();
                }
            }
        }
        catch( Throwable e )
        {
            if( con != null && con.inTransaction() )
            {
                con.rollback();
            }
            throw new Exception( e.getMessage(), e );
        }
        finally
        {
            if( con != null )
            {
                con.close();
            }
            
            if( pc != null )
            {
                pc.release();
            }
        }
    }

    //aktualizacja parametrow zlecenia
    public static void updateExportOrder( ConnectionPool pool, String poolName, ExportOrder order ) throws Exception
    {
        // Same flow as updateImportOrder for an export order, but it has only a parameter-file
        // link and no invoice list, and its parameters are written for every status.
        PooledConnection pc = null;
        DbConnection con = null;

        try
        {
            pc = pool.acquire( poolName );
            con = pc.connection();

            //upewnij się, że istnieją tablice pomocnicze
            DocRecord.ensureTable( con, false );
            LongResource.ensureTable( con, false );
            LongResourceText.ensureTable( con, false );
            DocLink.ensureTable( con, false );

            if( !LongResource.tableExists() || !LongResourceText.tableExists() || !DocLink.tableExists() )
            {
                throw new Exception( "[aktualizujDokZleceniaEksportuFaktur] Brak tablic DlugiZasob, DlugiZasobTxt, DokDlugizasob" );
            }

            
            DocRecord orderDoc = null;
            if( order.uuid != null )
            { //znajdz
                orderDoc = DocRecord.findByUuid( con, order.uuid, false );
            }
            if( orderDoc == null )
            { //błąd
                throw new Exception( String.format(
                    "[aktualizujDokZleceniaEksportuFaktur] Nie znaleziono dokumentu nazwaBazy=%s, uuid=%s", poolName!=null?poolName:"", order.uuid ) );
            }
            else
            {
                con.begin();

                if( order.comment != null )
                { //uaktualdnij komentarz
                    orderDoc.setComment( order.comment );
                }

                orderDoc.setStatusCode( order.status.code() );

                if( order.endTime != null )
                { //uaktualnij czas zakonczenia pobierania faktur
                    orderDoc.setEndDate( order.endTime.getDate() );
                    orderDoc.setEndSeconds( order.endTime.getHour()*3600 + order.endTime.getMinute()*60 + order.endTime.getSecond() );
                }
                // Export orders with an error or finished status get mode 0.
                if( order.status == ExportStatus.szeBladPrzetwarzania ||
                    order.status == ExportStatus.szeZlecenieZakonczone )
                { //zdezaktywuj zlecenie - zadanie jest zakonczone
                    orderDoc.setMode( 0 );
                }

                orderDoc.save( true, con, false );
                
                //commit
                if( order.status == ExportStatus.szeBladPrzetwarzania )
                { //commit przed dalszym przetwarzaniem
                    // For the error status the status change is committed before the link and text
                    // writes that follow.
                    con.commit();
                    con.begin();
                }

                // Only the parameter link is tracked, at index 0.
                DocLink[] docLinks = new DocLink[1];
                ArrayList<DocLink> docLinksList = DocLink.listLinks( con, orderDoc.getId(), false );
                for( int i = 0; i < docLinksList.size(); i++ )
                {
                    DocLink docLink = docLinksList.get(i);
                    if( docLink.type() == DocLink.Type.dokdzParametryZlecenia.code() )
                    { //plik z parametrami zlecenia
                        docLinks[0] = docLink;
                    }
                }
                
                {
                    // Unlike the import update, parameters are saved whenever the order carries
                    // them, whatever the status.
                    String parameters = order.parametersText();
                    if( parameters != null )
                    { //plik z parametrami pobierania faktur
                        Integer parDocId = null;
                        
                        LongResource paramsFileRec = null;
                        if( docLinks[0] == null )
                        { //utwórz
                            paramsFileRec = createFileRecord( con, LongResource.Kind.zdzKSeFParametryZlecenia, "", "", "" );
                            
                            DocLink docLink = new DocLink();
                            docLink.setDocId( orderDoc.getId() );
                            docLink.setResourceId( paramsFileRec.getId() );
                            docLink.setType( DocLink.Type.dokdzParametryZlecenia.code() );
                            docLink.save( true, con, false );
                            
                            parDocId = paramsFileRec.getId();
                        }
                        else
                        { //znajdz
                            parDocId = docLinks[0].resourceId();
                        }
                        
                        LongResourceText.saveText( con, parDocId, parameters, false ); //tekst pliku
                    }
                }

                if( order.statusText != null )
                { //zapisz tekst statusu
                    // The status text is saved as a type 429 text, limited to 255 characters.
                    createTextRecord( orderDoc.getId(), 429, order.statusText ).save( true, con, false );
                }

                if( con.inTransaction() )
                {
                    con.commit();
                }
            }
        }
        catch( Throwable e )
        {
            if( con != null && con.inTransaction() )
            {
                con.rollback();
            }
            throw new Exception( e.getMessage(), e );
        }
        finally
        {
            if( con != null )
            {
                con.close();
            }
            
            if( pc != null )
            {
                pc.release();
            }
        }
    }

    /**
     * Stores one imported invoice as an invoice document with its counterparty, slots, texts and
     * file, and returns its uuid; if an active invoice with the same KSeF number already exists
     * its uuid is returned and nothing is written.
     */
    public static String saveInvoiceDoc( ConnectionPool pool, String poolName, ImportOrder order, InvoiceRecord info ) throws Exception
    {
        PooledConnection pc = null;
        DbConnection con = null;

        // The KSeF number is checked before a connection is taken; null or empty throws at once.
        if( info.ksefNumber() == null || info.ksefNumber().isEmpty() == true ) { throw new Exception( "Numer faktury Ksef jest wymagany" ); }
        
        try
        {
            pc = pool.acquire( poolName );
            con = pc.connection();

            //upewnij się, że istnieją tablice pomocnicze
            DocRecord.ensureTable( con, false );
            LongResource.ensureTable( con, false );
            LongResourceText.ensureTable( con, false );
            DocLink.ensureTable( con, false );

            if( !LongResource.tableExists() || !LongResourceText.tableExists() || !DocLink.tableExists() )
            {
                throw new Exception( "[zapiszDokFaktury] Brak tablic DlugiZasob, DlugiZasobTxt, DokDlugizasob" );
            }

            
            //szukaj istniejącego dokumentu po numerze ksef
            DocRecord invoiceDoc = null;

            {
                // Existing invoices are found through type 311 texts equal to the KSeF number, the
                // same text type saveExportResult writes for KSeF numbers.
                ArrayList<DocText> lTexts = DocText.findTexts( con, 311, info.ksefNumber(), false );
                for( int i = 0; i < lTexts.size(); i++ )
                {
                    DocText docText = lTexts.get( i );
                    
                    DocRecord invDoc = DocRecord.findById( docText.getDocId(), con, false );
                    // Only an invoice-type document with mode 1 counts as a duplicate; a matching
                    // text on another document type or on mode 0 is ignored.
                    if( invDoc.getDocType() == DocType.tdFakturaKSeF.code() &&
                        invDoc.getMode() == 1 )
                    {
                        invoiceDoc = invDoc;
                        break;
                    }
                }
            }
            if( invoiceDoc != null )
            { //zwroc uuid
                
                return invoiceDoc.getUuid();
            }

            Counterparty dokc = null;
            Counterparty parc = null;
            // When no counterparty id is given, one is looked up by NIP and stored on info.
            if( (info.counterpartyId() == null) && (info.nip() != null) )
            {
                dokc = findCounterpartyByNip( con, info.nip(), false );
                if( dokc != null )
                { //znaleziono kontrahenta
                    info.setCounterpartyId( dokc.counterpartyId );
                }
            }
            
            // With a counterparty id but no params id, findCounterpartyById is queried and its
            // counterpartyId is stored as the params id, which becomes slot 1 below.
            if( (info.paramsDocId() == null) && (info.counterpartyId() != null) )
            {
                parc = findCounterpartyById( con, info.counterpartyId(), false );
                if( parc != null )
                { //znaleziono kontrahenta
                    info.setParamsDocId( parc.counterpartyId );
                }
            }

            // NIP and name come from the lookup by id when it found a row, otherwise from the
            // lookup by NIP; info keeps these changes even if the save later fails.
            if( parc != null )
            {
                info.setNip( parc.nip );
                info.setCounterpartyName( parc.name );
            }
            else if( dokc != null )
            {
                info.setNip( dokc.nip );
                info.setCounterpartyName( dokc.name );
            }

            // A new top-level invoice document with mode 1, which is what the duplicate check
            // above looks for.
            DocRecord dokDoc = new DocRecord();
            dokDoc.setParentId( null );
            dokDoc.markNew();
            dokDoc.setMode( 1 );
            dokDoc.setDocType( DocType.tdFakturaKSeF.code() );
            // Numbering comes from the order, so order.docId and order.registerId should already
            // have been set by saveImportOrder or loadImportOrder.
            dokDoc.setNumberSeriesId( order.docId );
            dokDoc.setRegisterId( order.registerId );
            dokDoc.setComment( info.docNumber() );
            dokDoc.setStartDate( info.issueDate() );
            dokDoc.setEndDate( info.saleDate() );
            // isCopy true stores 0 and false stores 1 in the KSeF status field.
            dokDoc.setKsefStatus( info.isCopy()?0:1 );
            dokDoc.setCurrency( info.currency() );
            dokDoc.setTotal( info.total() );
            // isCancelled true stores 1 and false stores 0 in the status type field.
            dokDoc.setKsefStatusType( info.isCancelled()?1:0 );
            dokDoc.setNetValue( info.netValue() );
            dokDoc.setVatValue( info.vatValue() );
            dokDoc.setGrossValue( info.grossValue() );
            dokDoc.setRemark( info.comment() );

            dokDoc.setOwnerId( ServerContext.ownerId() );
            // Document, counterparty, slots, texts, file, link and the last-import date are
            // committed together below.
            con.begin();
            dokDoc.save( true, con, false );
            
            //kontrahent
            if( info.counterpartyId() != null )
            {
                DocCounterparty docCounterparty = new DocCounterparty();
                docCounterparty.setDocId( dokDoc.getId() );
                docCounterparty.setCounterpartyId( info.counterpartyId() );
                docCounterparty.save( true, con, false );
            }
            // Slot 1 stores the params id resolved above.
            if( info.paramsDocId() != null )
            { //dodaj slot 1
                DocSlot slot = new DocSlot();
                slot.setDocId( dokDoc.getId() );
                slot.setValueId( info.paramsDocId() );
                slot.setSlot( 1 );
                slot.save( true, con, false );
            }
            
            // Slot list: the main counterparty first, then ids found for each NIP in info.nips();
            // NIPs with no match are skipped.
            ArrayList<Integer> kontrIds = new ArrayList<>();
            if( info.mainCounterpartyId() != null )
            { //kontrahent glowny
                kontrIds.add( info.mainCounterpartyId() );
            }
            if( info.nips() != null )
            { //przelicz nipy na identyfikatory kontrahentow
                for( int i = 0; i < info.nips().length; i++ )
                {
                    String nip = info.nips()[i];
                    
                    // Each NIP is resolved through findCounterpartyIdByText, which returns the
                    // highest matching id or null.
                    Integer idKod = findCounterpartyIdByText( con, nip, false );
                    if( idKod != null )
                    { //dodaj znaleziony identyfikator
                        kontrIds.add( idKod );
                    }
                }
            }
            for( int i = 0; i < kontrIds.size(); i++ )
            {
                //utwórz "slot 1000+"
                Integer kontrId = kontrIds.get(i);
                
                // Slots run from 1000 upward in list order, e.g. a main counterparty and two
                // matched NIPs give slots 1000, 1001 and 1002; ids beyond slot 9999 are not saved.
                int slotNo = 1000 + i;
                if( slotNo > 9999 )
                { //max slots
                    break;
                }
                
                DocSlot slot = new DocSlot();
                slot.setDocId( dokDoc.getId() );
                slot.setValueId( kontrId );
                slot.setSlot( slotNo );
                
                slot.save( true, con, false );
            }
            
            
            // Every text supplied by info is attached to the new document; info.texts() must not
            // be null because its length is read.
            DocText[] textFields = info.texts();
            for( int i = 0; i < textFields.length; i++ )
            {
                DocText field = textFields[i];
                field.setDocId( dokDoc.getId() );
                field.save( true, con, false );
            }

            // The invoice content is saved as a long resource text linked with the invoice-file
            // link type.
            if( info.fileText() != null )
            { //zapisz tekst faktury jako plik powiazany z dokumentem
                LongResource fileRecord = null;

                String sFullKsefRef = "";
                
                String sKsefFileName = info.fileText();
                // Only the first 255 characters of the file text go into the record's footer; the
                // full text is stored by saveText below.
                if( sKsefFileName.length() > 255 )
                {
                    sKsefFileName = sKsefFileName.substring( 0, 255 );
                }

                // Record title is the KSeF number, name is the document number and footer is the
                // shortened text, following createFileRecord's argument order.
                fileRecord = createFileRecord( con, LongResource.Kind.zdzKsefFakturaDoImp, 
                        info.ksefNumber(), info.docNumber(),
                        sKsefFileName );
                LongResourceText.saveText( con, fileRecord.getId(), info.fileText(), false );
                
                DocLink docLink = new DocLink();
                docLink.setDocId( dokDoc.getId() );
                docLink.setResourceId( fileRecord.getId() );
                docLink.setType( DocLink.Type.dokdzFakturaDoImportu.code() );
                docLink.save( true, con, false );
            }

            // The last-import date is written only for automatic orders, in the same transaction
            // as the invoice, so it advances only when the invoice is stored.
            if( order.runMode == RunMode.krzAutomatyczne && info.lastImportDate() != null )
            { //ustaw date ostatniego importu - tylko w trybie automatycznym
                DbWriter writer = new DbWriter();
                writer.setSection( "KSeFKonfig" );
                writer.setKeyName( ConfigKey.DataOstImportuFakturKsef.code() );
                writer.setValue( info.lastImportDate().format() );
                writer.save( true, con, false );
            }

            con.commit();

            return dokDoc.getUuid();
        }
        catch( Throwable e )
        {
            if( con != null && con.inTransaction() )
            {
                con.rollback();
            }
            throw new Exception( e.getMessage(), e );
        }
        finally
        {
            if( con != null )
            {
                con.close();
            }
            
            if( pc != null )
            {
                pc.release();
            }
        }
    }

    
    //wczytanie danych o zleceniach
    private static ImportOrder loadImportOrder( DbConnection con, String rootDir, String poolName, int docId ) throws Exception
    {
        // Rebuilds an ImportOrder from its document row, counterparty slot and linked files, then
        // replaces fileCount with the number of package files currently on disk.
        try
        {
            DocRecord orderDoc = DocRecord.findById( docId, con, false );
            
            ImportOrder order = new ImportOrder();
            order.id = orderDoc.getId();
            // Codes are converted back into enums with fromCode, the reverse of the code() values
            // written by saveImportOrder.
            order.counterSource = CounterSource.fromCode( orderDoc.getCounterSource() );
            order.kind = ImportKind.fromCode( orderDoc.getSourceType() );//Opcja1
            order.status = InvoiceStatus.fromCode( orderDoc.getStatusCode() );
            order.fileCount = orderDoc.getFileCount();
            order.ksefRef = orderDoc.getKsefRef();
            // Start and end are rebuilt by adding the stored seconds to the stored dates, e.g.
            // 29730 seconds gives 08:15:30.
            order.startTime = orderDoc.getStartDate().addSeconds( orderDoc.getStartSeconds() );
            order.endTime = orderDoc.getEndDate().addSeconds( orderDoc.getEndSeconds() );
            order.enabled = orderDoc.getActiveFlag()==1;//Aktywny
            
            // A null run mode is read as automatic, which is what lets saveInvoiceDoc update the
            // last-import date for such orders.
            if( orderDoc.getRunMode() != null )
            {
                order.runMode = RunMode.fromCode( orderDoc.getRunMode() );
            }
            else
            { //brak trybu uruchamiania - domyslnie tryb automatyczny
                order.runMode = RunMode.krzAutomatyczne;
            }
            order.docId = orderDoc.getNumberSeriesId();
            order.registerId = orderDoc.registerId(); //numeracja
            order.uuid = orderDoc.getUuid();
            
            // An empty comment leaves order.comment null, so callers see null rather than an empty
            // string.
            if( orderDoc.getComment().isEmpty() == false )
            { //komentarz
                order.comment = orderDoc.getComment();
            }
            
            //wczytaj slot kontrahenta
            {
                // The counterparty is read from slot 1000, where saveImportOrder stores it.
                DocSlot slot = DocSlot.findSlot( docId, 1000, con, false );
                if( slot != null )
                {
                    order.counterpartyId = slot.valueId();
                }
            }
                            
            ArrayList<DocLink> docLinks = DocLink.listLinks( con, orderDoc.getId(), false );
            for( int i = 0; i < docLinks.size(); i++ )
            {
                DocLink docLink = docLinks.get(i);
                if( docLink.type() == DocLink.Type.dokdzParametryZlecenia.code() )
                { //plik z parametrami zlecenia
                    // The parameter link's resource text is loaded into the order.
                    order.setParametersText( LongResourceText.findText( con, docLink.resourceId(), false ) );
                }
                else if( docLink.type() == DocLink.Type.dokdzListaPaczekFaktur.code() )
                { //plik z lista paczek faktur

                    LongResource re = LongResource.findById( con, docLink.resourceId(), false );
                    // Only an invoice-list resource with number 1 is loaded; one archived to 0 by
                    // a child order is skipped.
                    if( re.getNumber() == 1 ) // 0 - plik archiwalny, zdezaktywowany
                    {
                        order.setInvoiceList( LongResourceText.findText( con, docLink.resourceId(), false ) );
                    }
                }
            }

            // The count uses poolName and uuid as the two name parts, matching the files
            // writePackageFile is given with those values.
            order.fileCount = listPackageFiles( rootDir, poolName, order.uuid ).size();
            
            return order;
        }
        catch( Throwable e )
        {
            throw new Exception( e.getMessage(), e );
        }
    }

    /**
     * Rebuilds an ExportOrder from its document row and parameter link; it has no counterparty
     * slot, invoice list or file count.
     */
    private static ExportOrder loadExportOrder( DbConnection con, String rootDir, String poolName, int docId ) throws Exception
    {
        try
        {
            DocRecord orderDoc = DocRecord.findById( docId, con, false );
            
            ExportOrder order = new ExportOrder();
            order.id = orderDoc.getId();
            order.counterSource = CounterSource.fromCode( orderDoc.getCounterSource() );
            order.kind = ImportKind.fromCode( orderDoc.getSourceType() );//Opcja1
            order.status = ExportStatus.fromCode( orderDoc.getStatusCode() );
            order.startTime = orderDoc.getStartDate().addSeconds( orderDoc.getStartSeconds() );
            order.endTime = orderDoc.getEndDate().addSeconds( orderDoc.getEndSeconds() );
            order.enabled = orderDoc.getActiveFlag()==1;//Aktywny
            
            if( orderDoc.getRunMode() != null )
            {
                order.runMode = RunMode.fromCode( orderDoc.getRunMode() );
            }
            else
            { //brak trybu uruchamiania - domyslnie tryb automatyczny
                order.runMode = RunMode.krzAutomatyczne;
            }
            order.docId = orderDoc.getNumberSeriesId();
            order.registerId = orderDoc.registerId(); //numeracja
            order.uuid = orderDoc.getUuid();
            
            if( orderDoc.getComment().isEmpty() == false )
            { //komentarz
                order.comment = orderDoc.getComment();
            }
            
            ArrayList<DocLink> docLinks = DocLink.listLinks( con, orderDoc.getId(), false );
            for( int i = 0; i < docLinks.size(); i++ )
            {
                DocLink docLink = docLinks.get(i);
                if( docLink.type() == DocLink.Type.dokdzParametryZlecenia.code() )
                { //plik z parametrami zlecenia
                    order.setParametersText( LongResourceText.findText( con, docLink.resourceId(), false ) );
                }
            }

            return order;
        }
        catch( Throwable e )
        {
            throw new Exception( e.getMessage(), e );
        }
    }

    /**
     * Returns every order with Aktywny 1 of the two import kinds and the export kind, loaded in
     * DokId order, leaving out those whose status is error or finished.
     */
    public static ArrayList<OrderBase> loadExistingOrders( ConnectionPool pool, String rootDir, String poolName ) throws Exception
    {
        PooledConnection pc = null;
        DbConnection con = null;
        
        ArrayList<OrderBase> orders = new ArrayList<>();

        try
        {
            pc = pool.acquire( poolName );
            con = pc.connection();

            //upewnij się, że istnieją tablice pomocnicze
            DocRecord.ensureTable( con, false );
            LongResource.ensureTable( con, false );
            LongResourceText.ensureTable( con, false );
            DocLink.ensureTable( con, false );

            if( !LongResource.tableExists() || !LongResourceText.tableExists() || !DocLink.tableExists() )
            {
                throw new Exception( "[wczytajIstniejaceZlecenia] Brak tablic DlugiZasob, DlugiZasobTxt, DokDlugizasob" );
            }

            // Only active orders of the three batch kinds are selected, ordered by DokId so the
            // list order is stable.
            String query = "select DokId, Opcja1 from Dok where TypDok=:dTypDok and Opcja1 in (:dOpcja1a, :dOpcja1b, :dOpcja1c) and Aktywny=1 order by DokId";
            ArrayList parameters = QueryParams.create();
            parameters.add( QueryParams.of( "dTypDok", DocType.tdZlecenieKSeF.code() ) );
            parameters.add( QueryParams.of( "dOpcja1a", ImportKind.ktzImpWsadFaktur.code() ) );
            parameters.add( QueryParams.of( "dOpcja1b", ImportKind.ktzEkspWsadFaktur.code() ) );
            parameters.add( QueryParams.of( "dOpcja1c", ImportKind.ktzImpWsadFakturWgSklepow.code() ) );

            try( QueryResult orderRes = con.query( query, parameters, null, false ) )
            {
                while( orderRes.next() )
                {
                    ResultRow orderRow = orderRes.getRow();
                    
                    Integer docId = NumberUtils.toInteger( orderRow.getValue( "DokId" ) );

                    // The stored kind decides the loader; a kind without a case is skipped by the
                    // default branch.
                    ImportKind kind = ImportKind.fromCode( NumberUtils.toInteger( orderRow.getValue( "Opcja1" ) ) );
                    switch( kind )
                    {
                        default:
                            break;
                        case ktzImpWsadFaktur:
                        case ktzImpWsadFakturWgSklepow:
                            ImportOrder importOrder = loadImportOrder( con, rootDir, poolName, docId );
                            // Orders that ended with an error or finished are dropped even though
                            // they are still active in the table.
                            if( importOrder.status != InvoiceStatus.spzBladPrzetwarzania &&
                                importOrder.status != InvoiceStatus.spzZakonczone )
                            {
                                orders.add( importOrder );
                            }
                            break;
                        case ktzEkspWsadFaktur:
                            ExportOrder exportOrder = loadExportOrder( con, rootDir, poolName, docId );
                            if( exportOrder.status != ExportStatus.szeBladPrzetwarzania &&
                                exportOrder.status != ExportStatus.szeZlecenieZakonczone )
                            {
                                orders.add( exportOrder );
                            }
                            break;
                    }
                }
            }
        }
        catch( Throwable e )
        {
            if( con != null && con.inTransaction() )
            {
                con.rollback();
            }
            throw new Exception( e.getMessage(), e );
        }
        finally
        {
            if( con != null )
            {
                con.close();
            }
            
            if( pc != null )
            {
                pc.release();
            }
        }
        
        return orders;
    }

    /**
     * Returns the first counterparty with the given NIP, preferring active and then the highest
     * id, or null when none has a non-null id.
     */
    private static Counterparty findCounterpartyByNip( DbConnection con, String nip, boolean close ) throws Exception
    {
        Counterparty result = null;
 
        try
        { 
            // Without the SetNumberOnly function the NIP must match exactly.
            String query = "select KontrId, Nazwa, Nip from Kontrahent where Nip = :dNip order by Aktywny desc, KontrId desc";
            
            // If the database has SetNumberOnly, both sides are passed through it on MS SQL
            // Server, with the dbo. prefix, and on Sybase; other types keep the exact match.
            if( con.hasFunction( "SetNumberOnly" ) == true )
            {
                if( con.getDbType() == DbPool.DatabaseType.MS_SQL_SERVER )
                {
                    query = "select KontrId, Nazwa, Nip from Kontrahent where dbo.SetNumberOnly(Nip) = dbo.SetNumberOnly(:dNip) order by Aktywny desc, KontrId desc";
                }
                else if( con.getDbType() == DbPool.DatabaseType.SYBASE )
                {
                    query = "select KontrId, Nazwa, Nip from Kontrahent where SetNumberOnly(Nip) = SetNumberOnly(:dNip) order by Aktywny desc, KontrId desc";
                }
            }

            ArrayList lpar = QueryParams.create();
            lpar.add( QueryParams.of( "dNip", nip ) );
                
            try( QueryResult qr = con.query( query, lpar, null, false ) )
            {
                // The first row with a non-null id wins because of the ORDER BY, and the loop
                // stops there.
                while( qr.next() )
                {
                    ResultRow row = qr.getRow();
                    Integer counterpartyId = row.getInteger( "KontrId" );
                    if( counterpartyId == null )
                    { //pomin rekord bez identyfikatora
                        continue;
                    }

                    result = new Counterparty();
                    result.counterpartyId = counterpartyId;
                    result.name = row.getString( "Nazwa" );
                    result.nip = row.getString( "Nip" );

                    break;
                }
            }
            catch( Exception e )
            {
                throw e;
            }
        }
        catch( Throwable e )
        {
            throw new Exception( e.getMessage(), e );
        }
        finally
        {
            if ( close )
            {
                con.close();
            }
        }
        
        return result;
    }

    /**
     * Reads Zasob rows for table 1096 with the given id and turns a Typ beginning with D into a
     * counterparty id, returning that counterparty's name and NIP or null.
     */
    private static Counterparty findCounterpartyById( DbConnection con, Integer kontrCode, boolean close ) throws Exception
    {
        Counterparty result = null;
 
        try
        { 
            String query = "select * from Zasob where Tabela = :dTabela and Id = :dKontrId";

            ArrayList lpar = QueryParams.create();
            lpar.add( QueryParams.of( "dTabela", 1096 ) );
            lpar.add( QueryParams.of( "dKontrId", kontrCode ) );
                
            try( QueryResult qr = con.query( query, lpar, null, false ) )
            {
                // Every row is examined and each qualifying one replaces the previous result, so
                // the last qualifying row wins.
                while( qr.next() )
                {
                    ResultRow row = qr.getRow();
                    String code = row.getString( "Typ" );
                    
                    // The D prefix is checked case-insensitively through toUpperCase.
                    if( code.toUpperCase().startsWith( "D" ) )
                    { //Dnnn - identyfikator kontrahenta
                        Integer dokcEntryId = null;
                        String name = null;
                        String nipOpt = null;
                                        
                        String numerText = code.substring( 1 );

                        // Everything after the first character is parsed as an integer, e.g. Typ
                        // D42 gives 42; a non-numeric rest throws NumberFormatException, wrapped
                        // below.
                        dokcEntryId = Integer.parseInt( numerText );
                        
                        String query2 = "select Nazwa, Nip from Kontrahent where KontrId = :dKontrId";
                        
                        ArrayList lpar2 = QueryParams.create();
                        lpar2.add( QueryParams.of( "dKontrId", dokcEntryId ) );
                        
                        // A result is produced only when the Kontrahent row exists with a non-null
                        // name.
                        ResultRow row2 = con.queryOne( query2, lpar2, null, false );
                        if( row2 != null )
                        {
                            name = row2.getString( "Nazwa" );
                            nipOpt = row2.getString( "Nip" );
                        }
                        
                        if( dokcEntryId != null )
                        {
                            if( name != null )
                            {
                                result = new Counterparty();
                                result.counterpartyId = dokcEntryId;
                                result.name = name;
                                result.nip = nipOpt;
                            }
                        }
                    }
                }
            }
            catch( Exception e )
            {
                throw e;
            }
        }
        catch( Throwable e )
        {
            throw new Exception( e.getMessage(), e );
        }
        finally
        {
            if ( close )
            {
                con.close();
            }
        }
        
        return result;
    }

    /**
     * Returns the highest KontrId whose description text of the shop NIP meaning equals the given
     * value, or null.
     */
    private static Integer findCounterpartyIdByText( DbConnection con, String nip, boolean close ) throws Exception
    {
        Integer result = null;
 
        try
        { 
            String part1 = "KontrId from KontrOpis where Znaczenie=:dZnaczenie and Tekst=:dTekst order by KontrId desc";
            String query;

            // Dialect choice is the reverse test of findOrder's: non-MySQL and non-PostgreSQL
            // databases use TOP 1, those two use LIMIT 1.
            if( con.getDbType() != DbPool.DatabaseType.MYSQL && con.getDbType() != DbPool.DatabaseType.POSTGRESQL )
            { query = "select top 1 " + part1; }
            else
            { query = String.format( "select %s limit 1", part1 ); }

            ArrayList lpar = QueryParams.create();
            // The meaning filter is the shop option key code for the internal shop id from NIP.
            lpar.add( QueryParams.of( "dZnaczenie", ShopOption.Key.znkoIdWewnSklepuZNipKSeF.code() ) );
            lpar.add( QueryParams.of( "dTekst", nip ) );
            
            try( QueryResult qr = con.query( query, lpar, null, false ) )
            {
                while( qr.next() )
                {
                    ResultRow row = qr.getRow();
                    result = row.getInteger( "KontrId" );
                    
                    break;
                }
            }
            catch( Exception e )
            {
                throw e;
            }
        }
        catch( Throwable e )
        {
            throw new Exception( e.getMessage(), e );
        }
        finally
        {
            if ( close )
            {
                con.close();
            }
        }
        
        return result;
    }

    //konfiguracja importu faktur
    public static ImportSchedule loadImportConfig( ConnectionPool pool, String poolName ) throws Exception
    {
        PooledConnection pc = null;
        DbConnection con = null;

        // Builds the global import schedule from KSeFKonfig entries; cfg is always null, so each
        // early return of cfg returns null to mean no import.
        final ImportSchedule cfg = null;
        try
        {
            pc = pool.acquire( poolName );
            con = pc.connection();

            //sprawdz czy import nie jest zablokowany poleceniem z centrali
            DbWriter policyP = DbWriter.findEntry( con, "PoleceniaZCentrali",
                "NarzucacFaktDostPobraneZKSEFNaSklepy", false );
            
            // A central policy set to block shop import disables import and returns null before
            // any configuration is read.
            if( policyP != null )
            {
                PolicyFlag flag = PolicyFlag.fromText( policyP.getValue() );
                if( flag == PolicyFlag.nfdTakBlokadaImportuKsefNaSklepie )
                {
                    return cfg;
                }
            }
            
            DbWriter wrCzyImportFaktur = DbWriter.findEntry( con, "KSeFKonfig", ConfigKey.CzyImportFaktur.code(), false );
            DbWriter wrDataImportu = DbWriter.findEntry( con, "KSeFKonfig", ConfigKey.DataImportu.code(), false );
            DbWriter wrGodzinaMinutaImportu = DbWriter.findEntry( con, "KSeFKonfig", ConfigKey.GodzinaMinutaImportu.code(), false );
            DbWriter wrTypPodmiotu = DbWriter.findEntry( con, "KSeFKonfig", ConfigKey.TypPodmiotu.code(), false );
            DbWriter wrCzasOdswierzania = DbWriter.findEntry( con, "KSeFKonfig", ConfigKey.CzasOdswierzania.code(), false );
            DbWriter wrTypDatyOd = DbWriter.findEntry( con, "KSeFKonfig", ConfigKey.TypDatyOd.code(), false );
            DbWriter wrCzyImportOdWskazanejDaty = DbWriter.findEntry( con, "KSeFKonfig", ConfigKey.CzyImportOdWskazanejDaty.code(), false );
            DbWriter wrCzyZalaczniki = DbWriter.findEntry( con, "KSeFKonfig", ConfigKey.CzyZalaczniki.code(), false );
            DbWriter wrDataOstImportuFakturKsef = DbWriter.findEntry( con, "KSeFKonfig", ConfigKey.DataOstImportuFakturKsef.code(), false );
            DbWriter wrTrybObslugiKsef = DbWriter.findEntry( con, "Sprzedaz", ConfigKey.TrybObslugiKsef.code(), false );
            DbWriter wrSrvUzId = DbWriter.findEntry( con, "KSeFKonfig", ConfigKey.SrvUzId.code(), false );
            DbWriter wrCzyFakturyNaOddzial = DbWriter.findEntry( con, "KSeFKonfig", ConfigKey.CzyFakturyNaOddzial.code(), false );
            
            // Import is off, returning null, when the flag entry is missing or equals 0, ignoring
            // case.
            if( wrCzyImportFaktur == null || wrCzyImportFaktur.getValue().equalsIgnoreCase( "0" ) )
            {
                return cfg;
            }

            ImportSchedule result = new ImportSchedule();
            // Subject type is set only for the three known recipient types; any other value leaves
            // the filter's default.
            if( wrTypPodmiotu != null )
            {
                RecipientType rcpt = RecipientType.fromText( wrTypPodmiotu.getValue() );
                switch( rcpt )
                {
                    case Podmiot2Nabywca:
                        result.filter().setSubjectType( SubjectType.kstSubject2 );
                        break;
                    case Podmiot3:
                        result.filter().setSubjectType( SubjectType.kstSubject3 );
                        break;
                    case PodmiotUpowazniony:
                        result.filter().setSubjectType( SubjectType.kstSubjectAuthorized );
                        break;
                    default:
                        break;
                }
            }
            
            if( wrTypDatyOd != null )
            {
                InvoiceType dateType = InvoiceType.fromText( wrTypDatyOd.getValue() );
                result.filter().setInvoiceType( dateType );
            }

            // A fixed start date applies only when that flag is 1; the time is added as minutes
            // past midnight.
            if( wrCzyImportOdWskazanejDaty != null && wrCzyImportOdWskazanejDaty.getValue().equalsIgnoreCase("1") == true )
            {
                DateValue dv = DateUtil.parse( wrDataImportu.getValue() );
            
                // Time is split on colon, e.g. 07:30 gives 7*60 + 30 = 450 minutes; a value
                // without exactly one colon adds nothing, and an empty part counts as 0.
                String[] hrminSplit = wrGodzinaMinutaImportu.getValue().split("[:]");
                if( hrminSplit.length == 2 )
                {
                    int hrmin = 0;
                    if( !hrminSplit[0].isEmpty() ) { hrmin += Integer.parseInt( hrminSplit[0] ) * 60; }
                    if( !hrminSplit[1].isEmpty() ) { hrmin += Integer.parseInt( hrminSplit[1] ); }

                    dv = dv.addMinutes( hrmin );
                }
                result.setStartTime( dv );
            }

            // A stored last-import date overrides the fixed start date set above whenever the
            // entry exists.
            if( wrDataOstImportuFakturKsef != null )
            {
                DateValue dv = DateUtil.parse( wrDataOstImportuFakturKsef.getValue() );
                result.setStartTime( dv );
            }

            // With neither date, import starts now and now is saved as the last-import date, so
            // the next load uses the stored value.
            if( result.startTime() == null )
            { //data jest wymagana
                DateValue nowdv = DateUtil.now();
                result.setStartTime( nowdv );
                
                //zapamietaj biezaca date jako date ostatniego importu
                DbWriter writer = new DbWriter();
                writer.setSection( "KSeFKonfig" );
                writer.setKeyName( ConfigKey.DataOstImportuFakturKsef.code() );
                writer.setValue( nowdv.format() );
                writer.save( true, con, false );
            }

            // Intervals are stored in seconds, e.g. CO_1_30_GODZ gives 90*60 = 5400; unknown
            // values leave the schedule's default.
            if( wrCzasOdswierzania != null )
            {
                RefreshInterval rcpt = RefreshInterval.fromText( wrCzasOdswierzania.getValue() );
                switch( rcpt )
                {
                    case CO_30_MIN:
                        result.setIntervalSeconds( 30*60L );
                        break;
                    case CO_1_GODZ:
                        result.setIntervalSeconds( 60*60L );
                        break;
                    case CO_1_30_GODZ:
                        result.setIntervalSeconds( 90*60L );
                        break;
                    case CO_2_GODZ:
                        result.setIntervalSeconds( 2*60*60L );
                        break;
                    case CO_3_GODZ:
                        result.setIntervalSeconds( 3*60*60L );
                        break;
                    default:
                        break;
                }
            }

            // Wszystkie clears the attachment filter to null, BezZalacznika sets false and
            // ZZalacznikiem sets true.
            if( wrCzyZalaczniki != null )
            {
                AttachmentFilter attachFilter = AttachmentFilter.fromText( wrCzyZalaczniki.getValue() );
                switch( attachFilter )
                {
                    case Wszystkie:
                        result.filter().setAttachmentFilter( (Boolean)null );
                        break;
                    case BezZalacznika:
                        result.filter().setAttachmentFilter( Boolean.FALSE );
                        break;
                    case ZZalacznikiem:
                        result.filter().setAttachmentFilter( Boolean.TRUE );
                        break;
                    default:
                        break;
                }
            }            

            // The counter source comes from the Sprzedaz section and must parse as an integer, or
            // the whole load fails.
            if( wrTrybObslugiKsef != null )
            {
                result.setCounterSource( CounterSource.fromCode( Integer.parseInt( wrTrybObslugiKsef.getValue() ) ) );
            }

            // Any value other than 0 sets branch invoices false; a missing entry or 0 sets true.
            if( wrCzyFakturyNaOddzial != null && wrCzyFakturyNaOddzial.getValue().equalsIgnoreCase("0") == false )
            {
                result.setBranchInvoices( false );
            }
            else
            {
                result.setBranchInvoices( true );
            }

            {
                // The server user entry fills both the server user id and the client id with the
                // same parsed integer.
                if( wrSrvUzId != null )
                { //identyfikator uzytkownika serwera
                    Integer clientId = Integer.parseInt( wrSrvUzId.getValue() );
                    result.setServerUserId( clientId );
                    result.setClientId( clientId );

                }
            }
            
            // When the shop count is positive, the company's shop number is resolved to a shop id
            // for the schedule.
            Integer ileSklepow = DbWriter.readInt(con, "IleSklepowWSieci");
            if (ileSklepow != null && ileSklepow > 0) { //faktury per sklep
                String pcmNrSklepu = DbWriter.readText(con, DbWriter.Key.pcmparFirmaNrSklepu);
                try {
                    int nrSklepu = Integer.parseInt(pcmNrSklepu);
                    Shop shop = Shop.findShop(con, nrSklepu, true, false);
                    if (shop != null) {
                        result.setShopId(shop.id());
                    }
                }
                catch(Throwable e) {//np. niepoprawny numer sklepu
                    // A bad shop number or failed lookup is only printed, so the schedule is still
                    // returned without a shop id.
                    e.printStackTrace();
                }
            }

            return result;
        }
        catch( Throwable e )
        {
            throw new Exception( e.getMessage(), e );
        }
        finally
        {
            if( con != null )
            {
                con.close();
            }
            
            if( pc != null )
            {
                pc.release();
            }
        }
    }

    //konfiguracja importu wsadów wg sklepów
    public static ImportSchedule[] loadImportConfigPerShop( ConnectionPool pool, String poolName ) throws Exception
    {
        // Builds one ImportSchedule per shop listed in the ImpFakturSklepy entry, from that shop's
        // options plus global interval and counter source; returns null when blocked by policy,
        // disabled or no shop is listed.
        PooledConnection pc = null;
        DbConnection con = null;
        
        try
        {
            pc = pool.acquire( poolName );
            con = pc.connection();

            //sprawdz czy import nie jest zablokowany poleceniem z centrali
            DbWriter policyP = DbWriter.findEntry( con, "PoleceniaZCentrali",
                "NarzucacFaktDostPobraneZKSEFNaSklepy", false );
            
            if( policyP != null )
            {
                PolicyFlag flag = PolicyFlag.fromText( policyP.getValue() );
                if( flag == PolicyFlag.nfdTakBlokadaImportuKsefNaSklepie )
                {
                    return null;
                }
            }
            
            DbWriter wrCzyOdswierzacWgSklepow = DbWriter.findEntry( con, "KSeFKonfig", ConfigKey.CzyImportFakturWgSklepow.code(), false );
            DbWriter wrCzasOdswierzania = DbWriter.findEntry( con, "KSeFKonfig", ConfigKey.CzasOdswierzania.code(), false );
            DbWriter wrTrybObslugiKsef = DbWriter.findEntry( con, "Sprzedaz", ConfigKey.TrybObslugiKsef.code(), false );
            
            // Per-shop import is off, returning null, when its flag is missing or equals 0.
            if( wrCzyOdswierzacWgSklepow == null || wrCzyOdswierzacWgSklepow.getValue().equalsIgnoreCase( "0" ) )
            {
                return null;
            }

            // The list is comma-separated shop ids, e.g. 3,7 gives two schedules in that order; a
            // non-numeric id throws and fails the whole load.
            String s_shopIdList = DbWriter.readValue( con, "KSeFKonfig", "ImpFakturSklepy", 0, false, true );
            
            ArrayList<Integer> shopIdList = new ArrayList<>();
            if( s_shopIdList == null || s_shopIdList.isEmpty() )
            {
                return null;
            }
            else if( s_shopIdList.contains( "," ) == false )
            { //jeden sklep
                shopIdList.add( Integer.parseInt( s_shopIdList ) );
            }
            else
            { //wiele sklepow
                String[] shopIds = s_shopIdList.split("[,]");
                for( int i = 0; i < shopIds.length; i++ )
                {
                    shopIdList.add( Integer.parseInt( shopIds[i] ) );
                }
            }
            
            ImportSchedule[] cfgs = new ImportSchedule[ shopIdList.size() ];
            for( int i = 0; i < shopIdList.size(); i++ )
            {
                Integer shopId = shopIdList.get( i );
                
                // Options are loaded per shop with the key codes in importFieldIds.
                HashMap<Integer, ShopOption> shopOptions =
                    ShopOption.load( con, shopId, InvoiceImportService.importFieldIds, false );

                ImportSchedule result = new ImportSchedule();
                ShopOption opcja = shopOptions.get( ShopOption.Key.znkoImpFakturTypPodmiotuImpKSeF.code() );
                ShopOption wymusData = shopOptions.get( ShopOption.Key.znkoWymusImpFakturDataOdImpKSeF.code() );
                ShopOption data = shopOptions.get( ShopOption.Key.znkoImpFakturDataOdImpKSeF.code() );
                ShopOption dataOst = shopOptions.get( ShopOption.Key.znkoDataOstImpFakturZKSeF.code() );
                ShopOption czyZal = shopOptions.get( ShopOption.Key.znkoCzyZalacznikImpKSeF.code() );
                ShopOption czyKsefNaOdz = shopOptions.get( ShopOption.Key.znkoImpFakturOddzialowychImpKSeF.code() );
                
                // Per-shop schedules always use the invoicing date type, unlike loadImportConfig
                // which reads it from configuration.
                result.filter().setInvoiceType( InvoiceType.kidtInvoicing );
                if( opcja != null )
                {
                    RecipientType rcpt = RecipientType.fromText( opcja.text() );
                    switch( rcpt )
                    {
                        // The default label sits on the Podmiot2Nabywca case, so unknown recipient
                        // types fall through to subject 2, the same as a missing option.
                        default:
                        case Podmiot2Nabywca:
                            result.filter().setSubjectType( SubjectType.kstSubject2 );
                            break;
                        case Podmiot3:
                            result.filter().setSubjectType( SubjectType.kstSubject3 );
                            break;
                        case PodmiotUpowazniony:
                            result.filter().setSubjectType( SubjectType.kstSubjectAuthorized );
                            break;
                    }
                }
                else
                { //default
                    result.filter().setSubjectType( SubjectType.kstSubject2 );
                }

                // When forcing is 1 the start is the configured date, or now if none is set;
                // otherwise the shop's last-import date is used if present.
                if( wymusData != null && wymusData.text().equalsIgnoreCase("1") == true )
                { //wymuszaj date startu
                    DateValue dv = DateUtil.now();
                    if( data != null )
                    { //pobieraj od wskazanej daty
                        dv = DateUtil.parse( data.text() );
                    }
                    result.setStartTime( dv );
                }
                else if( dataOst != null )
                { //data ostatniego odswiezenia faktur
                    result.setStartTime(  DateUtil.parse( dataOst.text() ) );
                }

                // With no start date the shop's last-import option is saved as now, which saves it
                // for this shop only.
                if( result.startTime() == null )
                { //data jest wymagana
                    DateValue nowdv = DateUtil.now();
                    result.setStartTime( nowdv );
                    
                    //zapamietaj biezaca date jako date ostatniego importu
                    ShopOption dOst = new ShopOption();
                    dOst.setShopId( shopId );
                    dOst.setOptionKey( ShopOption.Key.znkoDataOstImpFakturZKSeF.code() );
                    dOst.setValue( nowdv.format() );
                    dOst.save( true, con, false );
                }

                // The global interval applies to every shop, computed from the enum's minutes,
                // e.g. 60 minutes gives 3600 seconds; without the entry one hour is used.
                if( wrCzasOdswierzania != null )
                { //globalna konfiguracja czasu importu
                    RefreshInterval rcpt = RefreshInterval.fromText( wrCzasOdswierzania.getValue() );
                    result.setIntervalSeconds( rcpt.minutes() * 60L );
                }
                else { //wartosc defaultowa
                    result.setIntervalSeconds( RefreshInterval.CO_1_GODZ.minutes() * 60L );
                }

                // A missing attachment option means no attachment filter, the same as Wszystkie.
                if( czyZal != null )
                {
                    AttachmentFilter att = AttachmentFilter.fromText( czyZal.text() );
                    switch( att )
                    {
                        case Wszystkie:
                            result.filter().setAttachmentFilter( (Boolean)null );
                            break;
                        case BezZalacznika:
                            result.filter().setAttachmentFilter( Boolean.FALSE );
                            break;
                        case ZZalacznikiem:
                            result.filter().setAttachmentFilter( Boolean.TRUE );
                            break;
                        default:
                            break;
                    }
                }
                else {
                    result.filter().setAttachmentFilter( (Boolean)null );
                }           
                
                // Any per-shop value other than 0 sets branch invoices false; missing or 0 sets
                // true.
                if( czyKsefNaOdz != null && czyKsefNaOdz.text().equalsIgnoreCase("0") == false )
                {
                    result.setBranchInvoices( false );
                }
                else
                {
                    result.setBranchInvoices( true );
                }

                if( wrTrybObslugiKsef != null )
                {
                    result.setCounterSource( CounterSource.fromCode( Integer.parseInt( wrTrybObslugiKsef.getValue() ) ) );
                }

                // The shop id is set last on every schedule; saveImportOrder uses it as the number
                // series when an order carries no docId.
                result.setShopId( shopId );
                
                cfgs[i] = result;
            }

            return cfgs;
        }
        catch( Throwable e )
        {
            throw new Exception( "[wczytajKonfiguracjeImportuWgSklepow] " + e.getMessage(), e );
        }
        finally
        {
            if( con != null )
            {
                con.close();
            }
            
            if( pc != null )
            {
                pc.release();
            }
        }
    }
    
    //wstaw wpis zlecenia eksportu paczki faktur
    public static String saveExportOrder( ConnectionPool pool, String poolName, ExportOrder exportOrder ) throws Exception
    {
        // Inserts a new export order with numbering and an optional parameter file, or for a known
        // uuid only updates the comment and end time; returns the uuid.
        PooledConnection pc = null;
        DbConnection con = null;

        try
        {
            pc = pool.acquire( poolName );
            con = pc.connection();

            //upewnij się, że istnieją tablice pomocnicze
            DocRecord.ensureTable( con, false );
            LongResource.ensureTable( con, false );
            LongResourceText.ensureTable( con, false );
            DocLink.ensureTable( con, false );

            if( !LongResource.tableExists() || !LongResourceText.tableExists() || !DocLink.tableExists() )
            {
                throw new Exception( "[zapiszDokZleceniaEksportuFaktur] Brak tablic DlugiZasob, DlugiZasobTxt, DokDlugizasob" );
            }

            
            DocRecord orderDoc = null;
            
            if( exportOrder.uuid != null )
            { //znajdz
                orderDoc = DocRecord.findByUuid( con, exportOrder.uuid, false );
            }
            // As in saveImportOrder, the update branch saves without calling begin first.
            if( orderDoc != null )
            { //aktualizuj
                if( exportOrder.comment != null )
                { //uaktualdnij komentarz
                    orderDoc.setComment( exportOrder.comment );
                }
                
                if( exportOrder.endTime != null )
                { //uaktualnij czas zakonczenia pobierania faktur
                    orderDoc.setEndDate( exportOrder.endTime.getDate() );
                    orderDoc.setEndSeconds( exportOrder.endTime.getHour()*3600 + exportOrder.endTime.getMinute()*60 + exportOrder.endTime.getSecond() );
                }
                
                orderDoc.save( true, con, false );
                return orderDoc.getUuid();
            }
            else
            { //załóż nowy
                orderDoc = new DocRecord();
                orderDoc.setParentId( null );
                orderDoc.markNew();
                orderDoc.setDocType( DocType.tdZlecenieKSeF.code() );
                orderDoc.setSourceType( exportOrder.kind.code() );//Opcja1
                orderDoc.setStatusCode( exportOrder.status.code() );
                orderDoc.setCounterSource( exportOrder.counterSource.code() );
                orderDoc.setActiveFlag( exportOrder.enabled ? 1 : 0 );//Aktywny
                orderDoc.setRunMode( exportOrder.runMode.code() );
                orderDoc.setMode( 1 );

                orderDoc.setStartDate( exportOrder.startTime.getDate() );
                orderDoc.setStartSeconds( exportOrder.startTime.getHour() * 3600 + exportOrder.startTime.getMinute() * 60 + exportOrder.startTime.getSecond() );

                if( exportOrder.endTime != null )
                { //uaktualnij czas zakonczenia pobierania faktur
                    orderDoc.setEndDate( exportOrder.endTime.getDate() );
                    orderDoc.setEndSeconds( exportOrder.endTime.getHour()*3600 + exportOrder.endTime.getMinute()*60 + exportOrder.endTime.getSecond() );
                }
                else
                { //brak czasu zakonczenia - przyjmij czas rozpoczecia
                    orderDoc.setEndDate( orderDoc.getStartDate() );
                    orderDoc.setEndSeconds( orderDoc.getStartSeconds() );
                }
                
                // Export numbering uses order.docId or the next DocIdSequence value; there is no
                // shop id step as in saveImportOrder.
                Integer docId = exportOrder.docId;
                if( docId == null )
                { //kolejny doc
                    docId = DocIdSequence.nextDocId( con, false );
                }
                orderDoc.setNumberSeriesId( docId );
                exportOrder.docId = orderDoc.getNumberSeriesId(); //numeracja
                
                Integer regId = exportOrder.registerId;
                if( regId == null )
                { 
                    regId = DefaultRegister.findDefault( con, false );
                    if( regId == null )
                    { 
                        regId = DefaultRegister.defaultFallback( con, false );
                    } 
                } 
                
                orderDoc.setRegisterId( regId ); //numeracja
                exportOrder.registerId = orderDoc.registerId();

                if( exportOrder.comment != null )
                {
                    orderDoc.setComment( exportOrder.comment );
                }

                orderDoc.setOwnerId( ServerContext.ownerId() );
                con.begin();
                orderDoc.save( true, con, false );
            
                // A new parameter resource is always created here, since export orders have no
                // parent to reuse from.
                String parameters = exportOrder.parametersText();
                if( parameters != null )
                { //plik z parametrami pobierania faktur
                    LongResource paramsFileRec = null;

                    paramsFileRec = createFileRecord( con, LongResource.Kind.zdzKSeFParametryZlecenia, "", "", "" );

                    LongResourceText.saveText( con, paramsFileRec.getId(), parameters, false ); //tekst pliku
                    
                    DocLink orderToFileLink = new DocLink();
                    orderToFileLink.setDocId( orderDoc.getId() );
                    orderToFileLink.setResourceId( paramsFileRec.getId() );
                    orderToFileLink.setType( DocLink.Type.dokdzParametryZlecenia.code() );
                    orderToFileLink.save( true, con, false );
                }
                con.commit();

            }
            return orderDoc.getUuid();
        }
        catch( Throwable e )
        {
            if( con != null && con.inTransaction() )
            {
                con.rollback();
            }
            throw new Exception( e.getMessage(), e );
        }
        finally
        {
            if( con != null )
            {
                con.close();
            }
            
            if( pc != null )
            {
                pc.release();
            }
        }
    }

    /**
     * Checks the helper tables and hands the pooled connection to an InvoiceJsonProvider for the
     * given document ids.
     */
    public static JsonProvider createInvoiceJsonProvider( ConnectionPool pool, String poolName, Integer[] docIds ) throws Exception
    {
        PooledConnection pc = null;
        DbConnection con = null;

        try
        {
            pc = pool.acquire( poolName );
            con = pc.connection();

            //upewnij się, że istnieją tablice pomocnicze
            DocRecord.ensureTable( con, false );
            LongResource.ensureTable( con, false );
            LongResourceText.ensureTable( con, false );
            DocLink.ensureTable( con, false );

            if( !LongResource.tableExists() || !LongResourceText.tableExists() || !DocLink.tableExists() )
            {
                // On missing tables the pooled connection is released here and set to null before
                // the exception is thrown.
                pc.release();
                pc = null;
                throw new Exception( "[createFaktJsonProv] Brak tablic DlugiZasob, DlugiZasobTxt, DokDlugizasob" );
            }
            
            // On success the pooled connection is passed to the provider and is not released in
            // this method.
            InvoiceJsonProvider prov = new InvoiceJsonProvider( pc, docIds );
            return prov;
        }
        catch( Throwable e )
        {
            // A failure before the provider took the pooled connection gives it back here.
            if( pc != null )
            {
                pc.release();
            }
            throw new Exception( e.getMessage(), e );
        }
        finally
        {
            // Only the DbConnection is closed here; the pooled handle is not released in finally.
            if( con != null )
            {
                con.close();
            }
        }
    }
    
    /**
     * Records the current time as the batch thread's last activity under Ksef_KonfAPI.
     */
    public static void updateThreadTime( ConnectionPool pool, String poolName ) throws Exception
    {
        PooledConnection pc = null;
        DbConnection con = null;

        try
        {
            pc = pool.acquire( poolName );
            con = pc.connection();

            DbWriter writer = new DbWriter();
            writer.setSection( "Ksef_KonfAPI" );
            writer.setKeyName( "WatekZlecenWsadowychOstCzas" );
            writer.setValue( DateUtil.now().format() );
            writer.save( true, con, false );
        }
        catch( Throwable e )
        {
            throw new Exception( "[aktualizujCzasWatku] " + e.getMessage(), e );
        }
        finally
        {
            if( con != null )
            {
                con.close();
            }
            
            if( pc != null )
            {
                pc.release();
            }
        }
    }

    /**
     * Saves the server version string into the Sesja section.
     */
    public static void saveVersionInfo( ConnectionPool pool, String poolName, VersionInfo versionInfo ) throws Exception
    {
        PooledConnection pc = null;
        DbConnection con = null;

        try
        {
            pc = pool.acquire( poolName );
            con = pc.connection();

            DbWriter w = new DbWriter();
            w.setSection( "Sesja" );
            w.setKeyName( "PcKsef_ServerVersion" );
            w.setValue( versionInfo.version() );
            w.save( true, con, false );
        }
        catch( Throwable e )
        {
            throw new Exception( "[zapiszInformacjeOWersji] " + e.getMessage(), e );
        }
        finally
        {
            if( con != null )
            {
                con.close();
            }
            
            if( pc != null )
            {
                pc.release();
            }
        }
    }

    //odczyt kontekstu eksportu
    public static DocNumberIndex readExportContext( ConnectionPool pool, String poolName, ExportOrder exportOrder ) throws Exception
    {
        // Maps document numbers to document ids for every id in the export order, so
        // saveExportResult can find documents by number.
        PooledConnection pc = null;
        DbConnection con = null;

        DocNumberIndex index = new DocNumberIndex();
        try
        {
            pc = pool.acquire( poolName );
            con = pc.connection();
            
            Integer[] paczkaDokIds = exportOrder.documentIds();
            
            //zapytania wykonywane w paczkach po max. 64 dokumenty
            for( int i = 0; (i < paczkaDokIds.length) && ((paczkaDokIds.length-i) > 0); )
            {
                StringBuilder ddif = new StringBuilder( 128 );
                ArrayList lpar = QueryParams.create();
                
                int mplus = i;
                // Ids are queried in batches of at most 64, e.g. 150 ids give batches 0 to 63, 64
                // to 127 and 128 to 149.
                int LIMI = Math.min( mplus+64, paczkaDokIds.length );
                
                for( int j = mplus; j < LIMI; j++ )
                {
                    if( ddif.length() > 0 )
                    { //max 64 argumentow w snipet "in ( <paczkadokids> )"
                        ddif.append( "," );
                    }
                    
                    // Parameter names use the overall index j, so names stay unique, e.g. the
                    // first batch binds dDokId0 through dDokId63.
                    String imie = "dDokId" + j;
                    ddif.append( ":" + imie );
                    lpar.add( QueryParams.of( imie, paczkaDokIds[j] ) );
                }

                // mplus becomes the batch size, moving i to the start of the next batch.
                mplus = (LIMI - i);
                i += mplus;

                String jz = String.format( "select DokId, NrDok from Dok where DokId in (%s)", ddif.toString() );
                try( QueryResult qrr = con.query( jz, lpar, null, false ) )
                {
                    while( qrr.next() )
                    {
                        ResultRow headRow = qrr.getRow();

                        // A document number shared by several ids keeps whatever put does with
                        // repeated keys.
                        index.put( headRow.getString( "NrDok" ), headRow.getInteger( "DokId" ) );
                    }
                }
                catch( Exception e )
                {
                    throw e;
                }
            }
            
            return index;
        }
        catch( Throwable e )
        {
            throw new Exception(
                String.format( "[odczytajKontekstEkspFakt] Zlecenie=%s, Blad=%s", exportOrder.comment, e.getMessage() ), e );
        }
        finally
        {
            if( con != null )
            {
                con.close();
            }
            
            if( pc != null )
            {
                pc.release();
            }
        }
    }
    
    /**
     * Writes one export result entry onto its document, found by number through the index, in a
     * single transaction; an unknown number returns without writing.
     */
    public static void saveExportResult( ConnectionPool pool, String poolName, DocNumberIndex index, ExportOrder order, ExportResult.Entry e ) throws Exception
    {
        PooledConnection pc = null;
        DbConnection con = null;

        try
        {
            pc = pool.acquire( poolName );
            con = pc.connection();
            
            // Unrecognized documents are skipped silently, so one unmatched entry does not stop a
            // batch.
            Integer docId = index.idOf( e.docNumber() );
            if( docId == null )
            { //nie rozpoznano dokumentu
                return;
            }

            con.begin();
            
            DocRecord head = DocRecord.findById( docId, con, false );
            // Status fields are saved only when the entry carries a status code.
            if( e.statusCode() != null )
            { //ustaw status eksportu
                head.setKsefStatus( e.statusCode() );
                head.setKsefStatusType( e.status().code() );
                head.save( true, con, false );
            }
            
            // Each present value becomes a document text: KSeF number type 311, send time 328,
            // reference 417, invoice number 323 and the order comment 310.
            if( e.ksefNumber() != null )
            { //numer KSeF
                DocText docText = new DocText();
                docText.setDocId( docId );
                docText.setType( 311 );
                docText.setText( e.ksefNumber() );
                docText.save( true, con, false );
            }
            
            if( e.sentAt() != null )
            {
                DocText docText = new DocText();
                docText.setDocId( docId );
                docText.setType( 328 );
                docText.setText( e.sentAt() );
                docText.save( true, con, false );
            }
            if( e.ksefRef() != null )
            {
                DocText docText = new DocText();
                docText.setDocId( docId );
                docText.setType( 417 );
                docText.setText( e.ksefRef() );
                docText.save( true, con, false );
            }
            
            if( e.invoiceNumber() != null )
            {
                DocText docText = new DocText();
                docText.setDocId( docId );
                docText.setType( 323 );
                docText.setText( e.invoiceNumber() );
                docText.save( true, con, false );
            }

            if( order.comment != null )
            {
                DocText docText = new DocText();
                docText.setDocId( docId );
                docText.setType( 310 );
                docText.setText( order.comment );
                docText.save( true, con, false );
            }
            
            // UPO content is stored at most once per document: an existing UPO link means this
            // entry's UPO text is not written again.
            if( e.upoText() != null )
            { //zapis pliku UPO
                ArrayList<DocLink> doclinks = DocLink.listLinks( con, docId, false );
                
                DocLink upoLink = null;
                for( int i = 0; i < doclinks.size(); i++ )
                {
                    DocLink temp = doclinks.get( i );
                    
                    if( temp.type() == DocLink.Type.dokdzUPO.code() )
                    { //link do UPO
                        upoLink = temp;
                        break;
                    }
                }
                if( upoLink == null )
                { //zapisz plik upo powiazany z dokumentem
                    upoLink = new DocLink();
                    
                    String sFullUPO = "";
                    // The UPO footer and the send-time name are each cut to 255 characters; the
                    // full UPO goes into the resource text.
                    if( e.upoText().length() > 255 )
                    {
                        sFullUPO = e.upoText().substring( 0, 255 );
                    }
                    else
                    {
                        sFullUPO = e.upoText();
                    }
                    
                    String sSentAt = "";
                    if( e.sentAt() != null )
                    {
                        sSentAt = e.sentAt();
                    }
                    if( sSentAt.length() > 255 )
                    {
                        sSentAt = sSentAt.substring( 0, 255 );
                    }
                    
                    // createFileRecord gets the order comment as title, the send time as name and
                    // the shortened UPO as footer.
                    String comment = order.comment;
                    LongResource upoFile = createFileRecord( con, LongResource.Kind.zdzKSeFUPO, 
                            comment, sSentAt, sFullUPO );
                    LongResourceText.saveText( con, upoFile.getId(), e.upoText(), false ); //tekst pliku
                    
                    upoLink.setDocId( docId );
                    upoLink.setResourceId( upoFile.getId() );
                    upoLink.setType( DocLink.Type.dokdzUPO.code() );
                    upoLink.save( true, con, false );
                }
            }

            // Status, texts and UPO records are committed together, so a failure rolls back all of
            // them.
            con.commit();
        }
        catch( Throwable e2 )
        {
            if( con != null && con.inTransaction() )
            {
                con.rollback();
            }
            
            // The error message carries the document number of the failing entry along with the
            // original message.
            throw new Exception( String.format( "[zapiszWynikEksportuFaktury] NrDok=%s, Blad=%s", e.docNumber(), e2.getMessage() ), e2 );
        }
        finally
        {
            if( con != null )
            {
                con.close();
            }
            
            if( pc != null )
            {
                pc.release();
            }
        }
    }
}
