/*
 * Passes the account manager up to LabelsPresenter. PtzPresenter calls requestPtz on it, a method
 * inherited since none is declared here.
 */
package app.ptz;

import app.account.AccountManager;
import presenter.LabelsPresenter;

public class PtzBaseController extends LabelsPresenter
{
	public PtzBaseController(AccountManager accountManager)
	{
		super(accountManager);
	}
}
