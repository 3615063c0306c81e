package at.tuwien.hoppla.client.discovery;

/**
 * 
 *         Creates an Object of type Service or ServiceCollection with all Information
 * 
 */
public interface Searcher {

	/**
	 * Searches for tools to convert service files.
	 * 
	 * @param services
	 *            All known ServiceInformations to find by the Searcher
	 * 
	 * @return SearchResults Collection of all found services with more information about each
	 *         service
	 */
	ServiceCollection search(ServiceCollection services);

	/**
	 * Searches for the specified Service represented by the id.
	 * 
	 * @param id
	 *            The id of the Service, that should be searched.
	 * 
	 * @return SearchResults Detailed information about the searched tool
	 * 
	 */
	Service search(ServiceCollection services, String id);

	/**
	 * Searches for a specified Service.
	 * 
	 * @param requestedService
	 *            The Service, that should be searched.
	 * 
	 * @return found Service with additional information, otherwise null
	 * 
	 */
	Service search(Service requestedService);

	/**
	 * Sets the list of services
	 * 
	 * @param services
	 */
	void setServices(ServiceCollection services);

	/**
	 * Returns the known services last given to the searcher by its constructor or by setServices.
	 */
	ServiceCollection getServices();

	/**
	 * Runs the service's command and returns the first of its parse strings found in the output,
	 * or "" when none is found.
	 */
	String evaluateVersion(Service service);

}
