/*
 * JPA entity recording the result of one execution: duration, standard output, error output and a
 * success flag. The values are set only through the constructor, and copy turns any
 * ExecutionInformation into this entity type by reading its four values into a new object whose id
 * is left for the provider to generate.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.migration.ExecutionInformation;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class ExecutionInformationImpl implements ExecutionInformation
{

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "id", updatable = false, insertable = false, nullable = false)
	private long id; 
	
	private long		duration;
	private String	errorOutput;
	private String	output;
	private boolean	successful;

	public ExecutionInformationImpl(long duration, String errorOutput, String output, boolean successful)
	{
		this.duration = duration;
		this.errorOutput = errorOutput;
		this.output = output;
		this.successful = successful;
	}

	@Override
	public long getDuration()
	{
		return duration;
	}

	public ExecutionInformationImpl()
	{

	}

	@Override
	public String getErrorOutput()
	{
		return errorOutput;
	}

	@Override
	public String getOutput()
	{
		return output;
	}

	@Override
	public boolean isSuccessful()
	{
		return successful;
	}
	
	public static ExecutionInformationImpl copy(ExecutionInformation info)
	{
		return new ExecutionInformationImpl(info.getDuration(), info.getErrorOutput(), info.getOutput(),info.isSuccessful());
	}
}
