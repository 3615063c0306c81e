package at.tuwien.hoppla.client.validation;

import at.tuwien.hoppla.client.api.datamodel.Element;
import at.tuwien.hoppla.client.api.datamodel.Folder;
import at.tuwien.hoppla.client.api.datamodel.Manifestation;
import at.tuwien.hoppla.client.api.datamodel.Migration;
import at.tuwien.hoppla.client.api.datamodel.Project;
import at.tuwien.hoppla.client.api.datamodel.Source;
import at.tuwien.hoppla.client.api.datamodel.Version;
import at.tuwien.hoppla.client.api.storage.StorageMedium;
import at.tuwien.hoppla.client.event.Event;
import at.tuwien.hoppla.client.event.EventDispatcher;
import at.tuwien.hoppla.client.utils.ChecksumValidator;
import at.tuwien.hoppla.client.utils.exceptions.MissingChecksumException;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the stored checksums of every manifestation of the project that lies on one storage
 * medium, and reports the failures as an event.
 */
public class Validator {

	private static final Logger LOGGER = LoggerFactory.getLogger(Validator.class);

	private StorageMedium medium;

	private Project project;
	
	// manifestations that failed validation, mapped to the reason
	private Map<Manifestation, String> invalid;
	
	private volatile boolean cancel;

	public Validator( Project project, StorageMedium medium ) {
		setMedium( medium );
		setProject( project );
		invalid = new HashMap<Manifestation, String>();
		cancel = false;
	}

	/* Setter */

	/**
	 * Set the project of the validator.
	 * 
	 * @param project
	 *            The project in which scope the validator runs.
	 */
	public void setProject( Project project ) {
		this.project = project;
	}

	/**
	 * Set the storage medium of the validator. The storage medium whose files
	 * will validated.
	 * 
	 * @param medium
	 *            Must be a concrete implementation of the
	 *            {@link StorageMedium} interface
	 */
	public void setMedium( StorageMedium medium ) {
		this.medium = medium;
	}

	/* Actions */

	/** 
	 * Cancels the ongoing validation when validation was started with a call to {@link #validateAsync(String)} method.
	 */
	public void cancel() {
		this.cancel = true;
	}

	
	/**
	 * Performs a synchronous validation only checking the checksums of
	 * elements.
	 * 
	 * @param domain
	 *            Identifier of the project specific event domain.
	 */
	public void validate( String domain ) {
		// Access to the medium is opened once for the whole traversal, and each file is opened
		// through it in between.
		medium.openAccess();
		invalid = new HashMap<Manifestation, String>();
		for ( Source s : project.getSources() ) {
			if ( !isCancelled() ) {
				validateFolder( s.getRoot(), s.getLabel() );
			}
		}
		medium.closeAccess();
		// Dispatched even when no failures were found, so listeners always receive a result.
		Event<Map<Manifestation, String>> user_event = new Event<Map<Manifestation, String>>( invalid );
		EventDispatcher.getInstance().dispatchEvent( domain, 2, user_event );
	}

	/**
	 * Creates and runs an asynchronous thread that validates a storage medium.
	 * 
	 * @param domain
	 *            Identifier of the project specific event domain.
	 */
	public void validateAsync( String domain ) {
		AsyncValidation async = new AsyncValidation( domain );
		// Validation runs on its own thread, and results arrive only through the dispatched event.
		Thread validation = new Thread( ( Runnable )async, "StorageValidationThread" );
		validation.start();
	}

	/**
	 * Synchronous helper method. Traverses the data model in hierarchical order
	 * and invokes validation of all {@link Element} objects found.
	 * 
	 * @param root
	 *            Folder from which the search is to be started.
	 * @param source
	 *            Name of the source belonging to root.
	 */
	private void validateFolder( Folder root, String source ) {
		Iterator<Element> eIter = root.getCollectionElements().iterator();
		Iterator<Folder> fIter = root.getCollectionFolders().iterator();
		// Every element of a folder is validated before cancellation is checked. Cancelling stops
		// only the descent into subfolders and further sources.
		while ( eIter.hasNext() )
			validateElement( eIter.next(), source );
		while ( fIter.hasNext() && !isCancelled() )
			validateFolder( fIter.next(), source );
	}

	/**
	 * Synchronous helper method. Validates all checksums of all {@link Version}
	 * objects of the given {@link Element} that are stored on the current
	 * medium.
	 * 
	 * @param elmnt
	 *            Element whose versions will be validated.
	 * @param source
	 *            Name of the source to which this Element belongs.
	 */
	private void validateElement( Element elmnt, String source ) {
		Collection<Version> versions = elmnt.getVersions();
		for ( Version v : versions ) {
			for ( Manifestation m : v.getManifestations() ) {
				// Only manifestations on this medium are opened. Copies on other media are
				// skipped.
				if ( m.getStorageMedium().equals( medium ) )
					validateVersion( m, v, source );
			}
		}
	}

	/**
	 * Synchronous helper method. Validates the given {@link Manifestation}
	 * representing one {@link Version} and all its migrations.
	 * 
	 * @param m
	 *            The representing {@link Manifestation} of the
	 *            Version/Migration. To be validated.
	 * @param v
	 *            The Version or Migration along the validation should occur.
	 * @param source
	 *            Name of the source to which the {@link Element} belongs.
	 */
	private void validateVersion( Manifestation m, Version v, String source ) {
		try {
			// validate this Version/Migration
			File f = medium.openManifestation( m, project, source );
			if ( f == null )
				throw new FileNotFoundException( "The file of " + v.getElement().getName() + " was not found" );
			
			// A mismatch is recorded but does not stop the migrations below from being checked.
			if ( !ChecksumValidator.compareAll( v, f ) ) {
				LOGGER.warn( "Hash values for {} are not equal", v.getElement().getName() );
				invalid.put( m, "Hash values for " + v.getElement().getName() + " are not equal" );
			}

			// load all migration of this Version
			for ( Migration mig : v.getMigrations() ) {
				// Migrations are reached only if opening and comparing this file threw nothing.
				// Each migration is then validated as a version itself, which recurses into its
				// own migrations.
				for ( Manifestation man : mig.getManifestations() ) {
					// validate those Manifestations that are located on this
					// current medium
					// and therefore belong to those migrations
					if ( man.getStorageMedium().equals( medium ) )
						validateVersion( man, mig, source );
				}
			}
		}
		catch ( NoSuchAlgorithmException e ) {
			// A missing hash algorithm is only logged. The manifestation is not recorded as
			// invalid.
			LOGGER.error( e.getMessage() );
		}
		catch ( FileNotFoundException e ) {
			LOGGER.error( e.getMessage() );
			invalid.put( m, e.getMessage() );
		}
		catch ( MissingChecksumException e ) {
			LOGGER.error( e.getMessage() );
			invalid.put( m, e.getMessage() );
		}
		catch ( Exception e ) {
			// Any other failure is recorded under a generic prefix, so the manifestation still
			// appears in the result.
			String error = "An Exception occurred.";
			LOGGER.error( error + e.getClass().toString() + " " + e.getMessage() );
			invalid.put( m, error + e.getMessage() );
		}
	}
	
	private boolean isCancelled() {
		return cancel;
	}

	/**
	 * Functional class handling those actions to provide an asynchronous
	 * validation of the files located on the storage medium.
	 */
	class AsyncValidation implements Runnable {

		private String domain;

		public AsyncValidation( String domain ) {
			this.domain = domain;
		}

		@Override
		public void run() {
			medium.openAccess();
			invalid = new HashMap<Manifestation, String>();
			for ( Source s : project.getSources() ) {
				if ( !isCancelled() ) {
					validateFolder( s.getRoot(), s.getLabel() );
				}
			}
			medium.closeAccess();
			// On cancel, the flag is reset so the validator can run again, and no event is sent.
			// The medium has already been closed.
			if (isCancelled()) {
				LOGGER.debug( "Asynchronous storage medium validation cancelled" );
				cancel = false;
				return;
			}
			Event<Map<Manifestation, String>> user_event = new Event<Map<Manifestation, String>>( invalid );
			EventDispatcher.getInstance().dispatchEvent( domain, 2, user_event );
		}

	}

}
