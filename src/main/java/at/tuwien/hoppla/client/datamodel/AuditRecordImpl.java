/*
 * JPA entity holding one audit entry: an action, when it happened, a process type, a component and
 * a free-text log. Entries are created through the full constructor or filled through the setters,
 * and are stored with a generated id.
 */
package at.tuwien.hoppla.client.datamodel;

import at.tuwien.hoppla.client.api.datamodel.AuditRecord;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class AuditRecordImpl implements Serializable, AuditRecord
{
	private static final long serialVersionUID = 5659871003725950547L;
	/**
	 * The id is generated by the persistence provider and is neither inserted nor updated from
	 * this field's value.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "id", updatable = false, insertable = false, nullable = false)
	private long				 id;
	private String				 action;
	private Date				 date;
	private String				 processType;
	private String				 component;
	private String				 log;

	public AuditRecordImpl()
	{

	}

	/**
	 * The componentID argument is stored as the component field.
	 */
	public AuditRecordImpl(String action, Date date, String processType, String componentID, String log)
	{
		this.action = action;
		this.date = date;
		this.processType = processType;
		this.component = componentID;
		this.log = log;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public String getProcessType()
	{
		return processType;
	}

	public void setProcessType(String processType)
	{
		this.processType = processType;
	}

	public String getComponent()
	{
		return component;
	}

	public void setComponent(String componentID)
	{
		this.component = componentID;
	}

	public String getLog()
	{
		return log;
	}

	public void setLog(String log)
	{
		this.log = log;
	}

}
