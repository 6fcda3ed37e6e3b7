// Stand-in for the generated SZR client types (not served by any registry).
package at.gv.bmi.szr;

import java.rmi.RemoteException;

public interface SZR extends java.rmi.Remote {

	GetBPKResponse getBPK(GetBPK parameters) throws RemoteException;

	FremdBPKType[] transformBPK(TransformBPK parameters) throws RemoteException;

	GetStammzahlResponse getStammzahl(GetStammzahl parameters) throws RemoteException;
}
