/**
 * Shared tables: the download screen's dialog texts, the pause menu labels and the power-up meter
 * colours. String tables hold English, Portuguese and Spanish, indexed by currentLanguage.
 */
public class GameDefines {

	/**
	 * Each dialog array keeps one entry per language in the same order. DownloadTest checks that
	 * the first line the dialog shows is a prefix of entry 0, so rewording an English entry
	 * changes what those checks compare against.
	 */
	public static String[] GSC_DIAG_PLEASE_WAIT = {
		"Please wait, getting the list of tours... Right Softkey to cancel.",
		"Por favor, aguarde, obtendo a lista de tours... Tecla de atalho direita para cancelar.",
		"Por favor, espere, obteniendo la lista de conciertos... Tecla de función derecha para cancelar." };

	/**
	 * Chosen when the picked tour is already the installed one. The OK key's label from
	 * GameStrings.KEY_OK is joined into the text when these arrays are built, not each time the
	 * dialog shows.
	 */
	public static String[] GSC_DIAG_REPLACE_CONFIRM = {
		"This tour is already installed. Press " + GameStrings.KEY_OK + " to download it again or Right Softkey to cancel.",
		"Este tour já está instalado. Pressione " + GameStrings.KEY_OK + " para baixá-lo novamente ou a tecla de atalho direita para cancelar.",
		"Este concierto ya está instalado. Presione " + GameStrings.KEY_OK + " para descargarlo de nuevo o la tecla de función derecha para cancelar." };

	/**
	 * After a fresh install the default tour is in place, so choosing a downloaded tour shows this
	 * entry, not the replace text. DownloadTest expects it after the first FIRE on the tour list.
	 */
	public static String[] GSC_DIAG_OVERWRITE_CONFIRM = {
		"This tour will replace the tour now installed. Service charges may apply. Press " + GameStrings.KEY_OK + " to download or Right Softkey to cancel.",
		"Este tour substituirá o tour instalado. Taxas de serviço podem ser aplicadas. Pressione " + GameStrings.KEY_OK + " para baixar ou a tecla de atalho direita para cancelar.",
		"Este concierto reemplazará el concierto instalado. Cargos por servicio pueden aplicarse. Presione " + GameStrings.KEY_OK + " para descargar o la tecla de función derecha para cancelar." };

	/**
	 * Shown during the download. Right softkey returns to the tour list and leaves the default
	 * tour in place, as DownloadTest checks after cancelling.
	 */
	public static String[] GSC_DIAG_BUSY_DOWNLOADING = {
		"Downloading, please wait... Right Softkey to cancel.",
		"Baixando, por favor, aguarde... Tecla de atalho direita para cancelar.",
		"Descargando, por favor, espere... Tecla de función derecha para cancelar." };

	/**
	 * OK on this dialog ends the game. The new tour is only used after the next start, when it is
	 * loaded from storage.
	 */
	public static String[] GSC_DIAG_DOWNLOAD_COMPLETE = {
		"Download complete. Press " + GameStrings.KEY_OK + " to close the game, then start it again to play the new tour.",
		"Download completo. Pressione " + GameStrings.KEY_OK + " para fechar o jogo e inicie-o novamente para jogar o novo tour.",
		"Descarga completa. Presione " + GameStrings.KEY_OK + " para cerrar el juego y vuelva a iniciarlo para jugar el nuevo concierto." };

	/**
	 * Used when storage cannot hold the tour's last file or the save written after it.
	 * DashEngine.dlPack stays 0 in that case.
	 */
	public static String[] GSC_DIAG_FILE_ERROR = {
		"Not enough memory to save the tour. The default tour has been restored. Press " + GameStrings.KEY_OK + " to continue.",
		"Memória insuficiente para salvar o tour. O tour padrão foi restaurado. Pressione " + GameStrings.KEY_OK + " para continuar.",
		"Memoria insuficiente para guardar el concierto. El concierto predeterminado fue restaurado. Presione " + GameStrings.KEY_OK + " para continuar." };

	/**
	 * Covers an unreachable server, a manifest with no tour lines and a tour file too short to
	 * read. OK then returns to the main menu with the default songs.
	 */
	public static String[] GSC_DIAG_NET_ERROR = {
		"Network error. The default tour has been restored. Press " + GameStrings.KEY_OK + " to continue.",
		"Erro de rede. O tour padrão foi restaurado. Pressione " + GameStrings.KEY_OK + " para continuar.",
		"Error de red. El concierto predeterminado fue restaurado. Presione " + GameStrings.KEY_OK + " para continuar." };

	/**
	 * Labels of pause menu items 0 (continue, which restarts the song) and 1 (help).
	 */
	public static String[][] SSPause_strings = {
		{ "CONTINUE", "CONTINUAR", "CONTINUAR" },
		{ "HELP", "AJUDA", "AYUDA" } };

	/**
	 * Ascending percent thresholds of the power-up meter; the first one above the meter's value
	 * picks the fill colour at the same index.
	 */
	public static int[] meter_colorChangeValues = { 25, 50, 75, 101 };
	/**
	 * Fill colours as 0xRRGGBB, parallel to meter_colorChangeValues. A meter at 60 passes 25 and
	 * 50 and stops at 75, index 2, so 0xFFFF55. The last threshold of 101 lets a full meter of 100
	 * still find index 3.
	 */
	public static int[] pumeter_colorValues = { 0x55AAFF, 0x55FFAA, 0xFFFF55, 0xFF5555 };
}
