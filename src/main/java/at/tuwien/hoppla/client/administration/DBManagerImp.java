package at.tuwien.hoppla.client.administration;

import java.io.File;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the one Hibernate session of the program over the embedded database in the user's hoppla
 * folder, which is created with its schema on first start.
 */
public class DBManagerImp
{

	private static final Logger LOG = LoggerFactory.getLogger(DBManagerImp.class);
	private static SessionFactory sessionFactory;
	private Session session;

	public DBManagerImp()
	{
	}

	private static synchronized SessionFactory getSessionFactory()
	{
		if (sessionFactory == null)
		{
			File db = new File(System.getProperty("user.home"), ".hoppla" + File.separator + "db");
			db.mkdirs();
			Configuration configuration = new Configuration().configure();
			configuration.setProperty("hibernate.connection.url", "jdbc:hsqldb:file:"
					+ new File(db, "hoppla").getAbsolutePath() + ";hsqldb.write_delay=false");
			LOG.info("Opening the database in {}", db);
			sessionFactory = configuration.buildSessionFactory();
		}
		return sessionFactory;
	}

	public synchronized Session getSession()
	{
		if (session == null || !session.isOpen())
		{
			session = getSessionFactory().openSession();
		}
		return session;
	}

	public synchronized void closeSession()
	{
		if (session != null && session.isOpen())
		{
			session.close();
		}
		session = null;
	}
}
