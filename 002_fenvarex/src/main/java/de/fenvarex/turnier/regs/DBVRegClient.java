/*
 * Static calls that send one-line text commands to the registration server and turn the replies
 * into RegTurnier and Anmeldung objects. Each call gets a ConnectionManager from the inherited
 * mayConnect or connect, writes a command and reads the reply line by line. Read calls expect
 * exactly "OK", then collect lines up to an END line, close the connection and parse the lines. A
 * reply containing PERMISSION becomes DBVPermissionException, any other reply becomes
 * DBVResponseException, and I/O or parse failures are wrapped in DBVConnectionException. NewReg
 * sends a tournament and then its classes over one shared connection through UploadWithResp, using
 * the IDs the server returns.
 */
package de.fenvarex.turnier.regs;

import de.fenvarex.ConnectionManager;
import de.fenvarex.DBVClient;
import de.fenvarex.DBVConnectionException;
import de.fenvarex.DBVError;
import de.fenvarex.DBVException;
import de.fenvarex.DBVLogable;
import de.fenvarex.DBVNotLoggedInException;
import de.fenvarex.DBVPermissionException;
import de.fenvarex.turnier.ITeilnehmerUnitFactory;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Kommunikation zum Server
 *
 */
public final class DBVRegClient extends DBVClient
{

    /**
     * Private so no instances are made; every member is static.
     */
    private DBVRegClient()
    {

    }

    /**
     * Sends "GETREGINFO <ID>" and fills one RegTurnier from the reply block. The remaining-lines
     * list that Initialize returns is ignored here.
     */
    public static RegTurnier GetRegInfo(int ID, ITeilnehmerUnitFactory fac) throws DBVException
    {
        ConnectionManager connector;
        connector = DBVRegClient.mayConnect();
        if ((connector == null) || !connector.isConnected())
        {
            throw new DBVConnectionException("Keine Verbindung möglich");
        }
        RegTurnier ret = new RegTurnier();

        connector.println("GETREGINFO " + ID);
        try
        {
            String k;

            // If readLine yields null, k.equals throws NullPointerException, which the catch below
            // reports as a communication error.
            k = connector.readLine();
            if (k.equals("OK"))
            {
                ArrayList<String> initarr = new ArrayList<String>();
                k = connector.readLine();
                while (!k.startsWith("END"))
                {
                    initarr.add(k);
                    k = connector.readLine();
                }
                // The END line is kept in the list so that Initialize's loop stops on it instead
                // of running past the end of the list.
                initarr.add(k);
                connector.closeConn();
                ret.Initialize(initarr, fac);
            } else
            {

                // On a permission reply the raw server line is the exception message. Any other
                // reply closes the connection before DBVResponseException is thrown.
                if (k.contains("PERMISSION"))
                {
                    throw new DBVPermissionException(k);

                } else
                {
                    connector.closeConn();
                    throw new DBVResponseException(k);
                }
            }

        } catch (DBVException e)
        {
            throw e;
        } catch (IOException e)
        {
            throw new DBVConnectionException(e);
        } catch (NullPointerException e)
        {
            throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
        } catch (Exception e)
        {
            throw new DBVConnectionException(e);
        }
        return ret;
    }

    /**
     * Sends "FINDREGS <clnr>", with " +" appended when searchownregs is set. For clnr 42 and true
     * the command is "FINDREGS 42 +".
     */
    public static RegTurnier[] FindClubRegTurs(int clnr, boolean searchownregs, ITeilnehmerUnitFactory fac) throws DBVException
    {
        ConnectionManager connector;
        connector = DBVRegClient.mayConnect();
        if ((connector == null) || !connector.isConnected())
        {
            throw new DBVConnectionException("Keine Verbindung möglich");
        }
        ArrayList<RegTurnier> ret = new ArrayList<RegTurnier>();
        connector.println("FINDREGS " + clnr + (searchownregs ? " +" : ""));
        try
        {
            String k;
            k = connector.readLine();
            if (k.equals("OK"))
            {
                ArrayList<String> initarr = new ArrayList<String>();
                k = connector.readLine();
                // Unlike the single-tournament reads, this loop needs the terminator to be exactly
                // "END".
                while (!(k.equals("END")))
                {
                    initarr.add(k);
                    k = connector.readLine();
                }
                initarr.add(k);
                connector.closeConn();
                // Each Initialize call takes one tournament's lines off the front and returns the
                // rest. For REG 5, NAME a, REG 6, NAME b, END the first call stops at REG 6 and
                // the second stops at END. The loop ends when only END remains (size 1).
                while (initarr.size() > 1)
                {
                    RegTurnier rt = new RegTurnier();
                    initarr = rt.Initialize(initarr, fac);
                    ret.add(rt);
                }
            } else
            {
                if (k.contains("PERMISSION"))
                {
                    throw new DBVPermissionException(k);

                } else
                {
                    connector.closeConn();
                    throw new DBVResponseException(k);
                }
            }
        } catch (DBVException e)
        {
            throw e;
        } catch (IOException e)
        {
            throw new DBVConnectionException(e);
        } catch (NullPointerException e)
        {
            throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
        } catch (Exception e)
        {
            throw new DBVConnectionException(e);
        }
        // Copies the list into an array of exactly its size, which is empty when the server sent
        // no tournaments.
        RegTurnier[] reta = new RegTurnier[ret.size()];
        ret.toArray(reta);
        return (reta);
    }

    /**
     * Uses connect rather than mayConnect and reports a missing connection as
     * DBVNotLoggedInException. Each record in the reply is one header line for
     * Anmeldung.GetByOwnReg followed by exactly eight player lines.
     */
    public static Anmeldung[] FindOwnRegs(ITeilnehmerUnitFactory fac) throws DBVException
    {
        ConnectionManager connector;
        connector = DBVRegClient.connect();
        if ((connector == null) || !connector.isConnected())
        {
            throw new DBVNotLoggedInException("");
        }
        ArrayList<Anmeldung> ret = new ArrayList<Anmeldung>();
        connector.println("FINDOWNREGS");
        try
        {
            String k;
            k = connector.readLine();
            if (k.equals("OK"))
            {
                ArrayList<String> initarr = new ArrayList<String>();
                k = connector.readLine();
                while (!(k.equals("END")))
                {
                    initarr.add(k);
                    k = connector.readLine();
                }
                initarr.add(k);
                connector.closeConn();
                // Records are nine lines each. For example, 19 lines are two records plus END. If
                // fewer than eight player lines follow a header, get(0) eventually fails, and the
                // general catch turns that into DBVConnectionException.
                while (initarr.size() > 1)
                {
                    // Each registration gets a new unit from the factory.
                    Anmeldung an = Anmeldung.GetByOwnReg(initarr.get(0), fac.create());
                    initarr.remove(0);
                    for (int i = 0; i < 8; i++)
                    {
                        an.AddSpieler(initarr.get(0));
                        initarr.remove(0);
                    }
                    ret.add(an);
                }
            } else
            {
                if (k.contains("PERMISSION"))
                {
                    throw new DBVPermissionException(k);

                } else
                {
                    connector.closeConn();
                    throw new DBVResponseException(k);
                }
            }
        } catch (DBVException e)
        {
            throw e;
        } catch (IOException e)
        {
            throw new DBVConnectionException(e);
        } catch (NullPointerException e)
        {
            throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
        } catch (Exception e)
        {
            throw new DBVConnectionException(e);
        }
        Anmeldung[] reta = new Anmeldung[ret.size()];
        ret.toArray(reta);
        return (reta);

    }

    /**
     * The criteria string is appended to "FINDREGS " as is. The reply is parsed the same way as in
     * FindClubRegTurs.
     */
    public static RegTurnier[] Search(String criteria, ITeilnehmerUnitFactory fac) throws DBVException
    {
        ConnectionManager connector;
        connector = DBVRegClient.mayConnect();
        if ((connector == null) || !connector.isConnected())
        {
            throw new DBVConnectionException("Keine Verbindung möglich");
        }
        ArrayList<RegTurnier> ret = new ArrayList<RegTurnier>();
        connector.println("FINDREGS " + criteria);
        try
        {
            String k;

            k = connector.readLine();
            if (k.equals("OK"))
            {
                ArrayList<String> initarr = new ArrayList<String>();
                k = connector.readLine();
                while (!(k.equals("END")))
                {
                    initarr.add(k);
                    k = connector.readLine();
                }
                initarr.add(k);
                connector.closeConn();
                while (initarr.size() > 1)
                {
                    RegTurnier tu = new RegTurnier();
                    initarr = tu.Initialize(initarr, fac);
                    ret.add(tu);
                }
            } else
            {
                if (k.contains("PERMISSION"))
                {
                    throw new DBVPermissionException(k);

                } else
                {
                    connector.closeConn();
                    throw new DBVResponseException(k);
                }
            }
        } catch (DBVException e)
        {
            throw e;
        } catch (IOException e)
        {
            throw new DBVConnectionException(e);
        } catch (NullPointerException e)
        {
            throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
        } catch (Exception e)
        {
            throw new DBVConnectionException(e);
        }
        RegTurnier[] reta = new RegTurnier[ret.size()];
        ret.toArray(reta);
        return (reta);
    }

    /**
     * Uploads the tournament line and then one CLS line per class on the same connection. It
     * returns false as soon as an ID comes back negative, and the classes after that one are not
     * sent.
     */
    public static boolean NewReg(RegTurnier t, boolean newid) throws DBVException
    {
        ConnectionManager connector;
        connector = connect();
        if ((connector == null) || !connector.isConnected())
        {
            throw new DBVNotLoggedInException("");
        }


        DBVRegClient.LogableInt ti = UploadWithResp(t.GetUploadString(newid), connector);

        // Only a new tournament takes the server-assigned number. An update keeps t.ID, and a bare
        // "OK" reply yields 0, which still passes the check below.
        if (newid)
        {
            t.ID = ti.ret;
        }
        // A reply of -1 from UploadWithResp means the server rejected the line.
        if (t.ID < 0 || ti.ret < 0)
        {
            return (false);
        }
        for (RegKlasse k : t.Klassen)
        {
            // The tournament ID is set before building the CLS line, because that line carries
            // TurID.
            k.TurID = t.ID;
            ti = UploadWithResp(k.GetUploadString(newid), connector);
            // The class ID is always taken from the reply, whatever newid is.
            k.ID = ti.ret;
            if (k.ID < 0)
            {
                return (false);
            }
        }
        // A failure while closing is swallowed, and the method still reports success.
        try
        {
            connector.closeConn();
        } catch (Exception e)
        {
            connector = null;
        }
        return (true);
    }

    /**
     * Sends el as is, without the "UPLOAD " prefix, and reads one reply. "OK <n>" returns n with
     * no log, any other OK returns 0 with a RESPERROR log, and any other reply returns -1 with a
     * log holding the reply and el. An empty el returns -1 without contacting the server.
     */
    public static DBVRegClient.LogableInt UploadReg(String el)
    {
        ConnectionManager connector;

        if (el.equals(""))
        {
            return new LogableInt(-1, new DBVLogable(DBVError.ErrorType.OTHER, "Leeres Element"));
        }

        connector = connect();
        if ((connector == null) || !connector.isConnected())
        {
            throw new DBVConnectionException("Keine Verbindung möglich");
        }
        connector.println(el);
        try
        {
            String ret = connector.readLine();
            if (ret.startsWith("OK"))
            {
                // matches must cover the whole line. "OK 17" returns 17, while "OK" or "OK 17 x"
                // takes the RESPERROR branch.
                if (ret.matches("OK \\d+"))
                {
                    // A digit run too large for int makes parseInt throw NumberFormatException,
                    // which the general catch turns into DBVConnectionException.
                    return (new DBVRegClient.LogableInt(Integer.parseInt(ret.split("\\s+")[1]), null));
                } else
                {
                    return (new DBVRegClient.LogableInt(0, new DBVLogable(DBVError.ErrorType.RESPERROR, ret)));
                }
            } else
            {
                return new DBVRegClient.LogableInt(-1, new DBVLogable(DBVError.ErrorType.RESPERROR, ret, el));
            }
        } catch (IOException e)
        {
            throw new DBVConnectionException(e);
        } catch (NullPointerException e)
        {
            throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
        } catch (Exception e)
        {
            throw new DBVConnectionException(e);
        } finally
        {
            // Runs after the return value has been computed, so the connection is closed on every
            // path once it has been opened. Failures while closing are ignored.
            try
            {
                connector.closeConn();
            } catch (Exception e)
            {
                connector = null;
            }
        }
    }

    /**
     * Sends "DELREG <klid> <id>". The connection is closed before the reply is checked, and any
     * reply not starting with OK throws DBVResponseException carrying that reply.
     */
    public static void DelReg(int klid, int id) throws DBVException
    {
        ConnectionManager connector = connect();
        if ((connector == null) || !connector.isConnected())
        {
            throw new DBVNotLoggedInException("");
        }
        connector.println("DELREG " + klid + " " + id);
        try
        {
            String ret = connector.readLine();
            connector.closeConn();
            if (ret.startsWith("OK"))
            {
                return;
            }
            throw new DBVResponseException(ret);
        } catch (DBVException e)
        {
            throw e;
        } catch (IOException e)
        {
            throw new DBVConnectionException(e);
        } catch (NullPointerException e)
        {
            throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
        } catch (Exception e)
        {
            throw new DBVConnectionException(e);
        }
    }

    /**
     * Relies on UploadReg and maps its log to exceptions. A null log, or any other log type such
     * as the OTHER type produced for an empty upload string, returns without error.
     */
    public static void AddReg(Anmeldung anmeldung, boolean newid) throws DBVException
    {

        DBVRegClient.LogableInt li = DBVRegClient.UploadReg(anmeldung.GetUploadString(newid));
        if (li.log != null)
        {
            if (li.log.type == DBVError.ErrorType.PERMISSION)
            {
                throw new DBVPermissionException();
            } else if (li.log.type == DBVError.ErrorType.RESPERROR)
            {
                throw new DBVResponseException(li.log);
            }
        }
    }

    /**
     * Same flow as GetRegInfo, but sends "GETREGS <ID>".
     */
    public static RegTurnier GetRegs(int ID, ITeilnehmerUnitFactory fac) throws DBVException
    {
        ConnectionManager connector;
        connector = DBVRegClient.mayConnect();
        if ((connector == null) || !connector.isConnected())
        {
            throw new DBVConnectionException("Keine Verbindung möglich");
        }
        RegTurnier ret = new RegTurnier();

        connector.println("GETREGS " + ID);
        try
        {
            String k;

            k = connector.readLine();
            if (k.equals("OK"))
            {
                ArrayList<String> initarr = new ArrayList<String>();
                k = connector.readLine();
                while (!k.startsWith("END"))
                {
                    initarr.add(k);
                    k = connector.readLine();
                }
                initarr.add(k);
                connector.closeConn();
                ret.Initialize(initarr, fac);
            } else
            {

                if (k.contains("PERMISSION"))
                {
                    throw new DBVPermissionException(k);

                } else
                {
                    connector.closeConn();
                    throw new DBVResponseException(k);
                }
            }

        } catch (DBVException e)
        {
            throw e;
        } catch (IOException e)
        {
            throw new DBVConnectionException(e);
        } catch (NullPointerException e)
        {
            throw new DBVConnectionException("Kommunikationsfehler bei Verbindung mit dem Server");
        } catch (Exception e)
        {
            throw new DBVConnectionException(e);
        }
        return ret;
    }

    /**
     * Uses the caller's open connection and leaves it open, prefixing the element with "UPLOAD ".
     * An empty element returns 0 without contacting the server, so NewReg counts it as success. A
     * refusal returns -1 with a PERMISSION or UPLOADERROR record that names the inherited
     * Username.
     */
    private static LogableInt UploadWithResp(String el, ConnectionManager connector)
    {
        if (el.equals(""))
        {
            return (new DBVRegClient.LogableInt(0, null));
        }
        // isClosed is checked too, because NewReg reuses one connection across several uploads.
        if ((connector == null) || !connector.isConnected() || connector.isClosed())
        {
            throw new DBVConnectionException("Verbindung abgebrochen");
        }

        connector.println("UPLOAD " + el);
        try
        {
            String ret = connector.readLine();
            if (ret.startsWith("OK"))
            {
                if (ret.matches("OK \\d+"))
                {
                    return (new DBVRegClient.LogableInt(Integer.parseInt(ret.split("\\s+")[1]), null));
                } else
                {
                    // A bare "OK" or a non-numeric OK reply yields 0 with no log.
                    return (new DBVRegClient.LogableInt(0, null));
                }
            } else
            {
                if (ret.contains("NO PERMISSION"))
                {
                    return new DBVRegClient.LogableInt(-1, new DBVError(DBVError.ErrorType.PERMISSION, "USER:" + Username));
                }
                return new DBVRegClient.LogableInt(-1, new DBVLogable(DBVError.ErrorType.UPLOADERROR, "USER:" + Username + "::" + ret, el));
            }

        } catch (IOException e)
        {
            throw new DBVConnectionException("Kommunikationsfehler");
        }

    }

    /**
     * Pairs an integer result (an ID, 0 or -1) with an optional error record, where a null log
     * means there is nothing to report.
     */
    private static class LogableInt
    {

        int ret;
        DBVError log;

        public LogableInt(int value, DBVError logable)
        {
            log = logable;
            ret = value;
        }
    }

}
