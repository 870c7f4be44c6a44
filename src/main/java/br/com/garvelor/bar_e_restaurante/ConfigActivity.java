/*
 * Edits the single stored configuration row, id 1: server host, port, protocol, Wi-Fi network name
 * and the selected waiter. It also mirrors the saved values into the GlobalUtil application
 * object. A waiter picked in the spinner is written to the row at once, while the other fields are
 * written only by Salvar. Two further actions are offered. One replaces the local product images
 * with the server's images and attaches them to the cached product list. The other clears all
 * favorites both in the database and in that cached list.
 */
package br.com.garvelor.bar_e_restaurante;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import br.com.garvelor.adapters.GarcomAdapter;
import br.com.garvelor.bean.ConfigBean;
import br.com.garvelor.bean.GarcomBean;
import br.com.garvelor.bean.Imagem;
import br.com.garvelor.bean.ProdutoBean;
import br.com.garvelor.dao.ConfigDAO;
import br.com.garvelor.dao.GarcomDAO;
import br.com.garvelor.dao.ImagemDAO;
import br.com.garvelor.dao.Prod_FavoritosDAO;
import br.com.garvelor.dao.ProdutoDAO;
import br.com.garvelor.dao.Util;
import br.com.garvelor.database.Database;
import br.com.garvelor.enuns.MessageType;
import br.com.garvelor.util.GlobalUtil;
import br.com.garvelor.util.ToastMessage;

import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends Activity{
	private EditText txtIpServer;
	private EditText txtPorta;
	private EditText txtProtocolo;
	private Spinner spinnerGarcon;
	private ConfigDAO configDAO;
	private ImagemDAO imagemDAO;
	private ConfigBean config;
	private GarcomDAO garcomDAO;
	private List<GarcomBean> garcomBeanList;
	private ProdutoDAO produtoDAO;
	private Prod_FavoritosDAO prodFavoritoDAO;
	private ImageView menuConfig;
	private EditText txtFiltro;
	private boolean initialScreen;
	private EditText txtNomeRedeWiFi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_config);
        txtIpServer = (EditText)findViewById(R.id.txtIpServer);
        txtProtocolo = findViewById(R.id.txtProtocolo);
        txtPorta = (EditText)findViewById(R.id.txtPorta);
        spinnerGarcon = (Spinner)findViewById(R.id.spinnerGarcon);
        configDAO = new ConfigDAO(this);
		imagemDAO = new ImagemDAO(this);
        menuConfig = (ImageView)findViewById(R.id.menuConfig);
        txtFiltro = (EditText)findViewById(R.id.txtFiltro);
        txtNomeRedeWiFi = findViewById(R.id.txtNomeRedeWiFi);
		// Only id 1 is ever read or written. getId() > 0 is the test for whether the row exists
		// yet.
		config = configDAO.getById(1);
        garcomDAO = new GarcomDAO(this);
        produtoDAO = new ProdutoDAO(this);
        prodFavoritoDAO = new Prod_FavoritosDAO(this);
		garcomBeanList = garcomDAO.GetAll();
		this.initialScreen = this.getIntent().getBooleanExtra("initialScreen",false);
		menuConfig.setVisibility(View.VISIBLE);
        txtFiltro.setVisibility(View.GONE);
		final GarcomAdapter garcomAdapter = new GarcomAdapter(ConfigActivity.this,garcomBeanList);

		spinnerGarcon.setAdapter(garcomAdapter);
		spinnerGarcon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each selection writes straight to the stored row, including the one made by
				// setSelection further down. Salvar is not needed for this.
				config.setId_garcom(garcomBeanList.get(position).getId());
				configDAO.update(config);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		if (config.getId()>0){
			txtIpServer.setText(config.getHost());
			txtProtocolo.setText(config.getProtocolo());
			txtPorta.setText(String.valueOf(config.getPorta()));
			if (!"".equals(config.getSSIDWiFi())){
				txtNomeRedeWiFi.setText(config.getSSIDWiFi());
			}
			// If the stored waiter id is not in the list, the spinner falls back to the first
			// entry.
			int posicao=0;
			for (int i=0;i < garcomBeanList.size();i++){
				if (garcomBeanList.get(i).getId() == config.getId_garcom()){
					posicao = i;
					break;
				}
			}
			spinnerGarcon.setSelection(posicao);
		}
			
	}
	
	public void onSairClick(View v){
		finish();
	}
	public void onSalvarClick(View v){
		// The row is reread here instead of reusing the field loaded in onCreate.
		ConfigBean config = new ConfigBean();
		ConfigBean configSearch = configDAO.getById(1);
		int porta=0;
		int id_garcom=0;
		// A bad port such as "abc" throws and is swallowed, so porta stays 0 and configSearch
		// keeps its stored port. Input like " 8080 " is trimmed and parses to 8080.
		try{
			porta = Integer.parseInt(txtPorta.getText().toString().trim());
			configSearch.setPorta(porta);
		}catch(Exception e){
		}
		// With an empty waiter list the position is -1, so get throws. id_garcom then stays 0 and
		// the stored waiter is kept.
		try{
			id_garcom = garcomBeanList.get(spinnerGarcon.getSelectedItemPosition()).getId();
			configSearch.setId_garcom(id_garcom);
		}catch(Exception e){

		}

		if(configSearch.getId()>0){
			configSearch.setHost(txtIpServer.getText().toString());
			configSearch.setProtocolo(txtProtocolo.getText().toString());
			configSearch.setSSIDWiFi(txtNomeRedeWiFi.getText().toString());
			// A separate copy is filled for GlobalUtil, so in-memory settings match what is saved
			// without sharing the object passed to update.
			config.setId(configSearch.getId());
			config.setHost(configSearch.getHost());
			config.setPorta(configSearch.getPorta());
			config.setProtocolo(configSearch.getProtocolo());
			config.setId_garcom(id_garcom);
			config.setSSIDWiFi(configSearch.getSSIDWiFi());
			((GlobalUtil)getApplication()).setConfigBean(config);

			if(configDAO.update(configSearch)){
				Util.mensagem(this,"Dados gravados com sucesso", "Atenção",MessageType.MESSAGE_INFO);
			}else{
				Util.mensagem(this,"Erro ao gravar dados", "Atenção",MessageType.MESSAGE_ERROR);
			}
		}else{
			// First save: the row is created with the fixed id 1 from the raw field values. A port
			// that failed to parse is stored as 0.
			config.setId(1);
			config.setHost(txtIpServer.getText().toString());
			config.setPorta(porta);
			config.setId_garcom(id_garcom);
			config.setSSIDWiFi(txtNomeRedeWiFi.getText().toString().trim());
			config.setProtocolo(txtProtocolo.getText().toString().trim());
			((GlobalUtil)getApplication()).setConfigBean(config);

			if(configDAO.insert(config)){
				// When opened as the initial screen, a successful insert moves on to
				// InitialScreenActivity instead of showing a message.
				if(!this.initialScreen){
					Util.mensagem(this,"Dados gravados com sucesso", "Atenção",MessageType.MESSAGE_INFO);
				}else{
					startActivity(new Intent(this,InitialScreenActivity.class));
				}
			}else{
				Util.mensagem(this,"Erro ao gravar dados "+configDAO.getErro(), "Atenção",MessageType.MESSAGE_ERROR);
			}
		}
	}
	public void onImagensClick(View view){
		if(!Util.VerificaConexao(ConfigActivity.this)){
			new ToastMessage(ConfigActivity.this,"Sem conexão com a rede.");
		}else{

			new AsyncTask<Void,Void,Boolean>(){
				private ProgressDialog pgBar;
				private Database database;
				@Override
				protected void onPreExecute() {
					// onPreExecute runs on the UI thread, so the Database and the progress dialog
					// are created before the background work starts.
					database = new Database(ConfigActivity.this);
					pgBar = new ProgressDialog(ConfigActivity.this);
					pgBar.setMessage("Buscando dados");
					pgBar.setTitle("Importar imagens");
					pgBar.setIcon(R.drawable.ampulheta);
					pgBar.setIndeterminate(true);
					pgBar.show();
					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(Void... voids) {
					if (!database.verificaConexaoServidor()){
						new ToastMessage(ConfigActivity.this,"Falha de comunicação com o servidor.");
						return false;
					}else{
						// Local images are deleted before the download, so the server's set fully
						// replaces them. Each image is matched to a product whose id equals the
						// image id.
						imagemDAO.deleteAll();
						List<Imagem> imagemList = database.getImagens();
						List<ProdutoBean> produtosList = produtoDAO.getAll(false);
						for (Imagem imagem:imagemList){
							imagemDAO.insert(imagem);
							int posicao = getProduto(produtosList,imagem.getId());
							// getProduto returns -1 when no product has that id, and that image is
							// then stored but not attached.
							if( posicao <= produtosList.size()-1 && posicao > -1){
								produtosList.get(posicao).setBitmap(imagemDAO.getImageProd(imagem.getId()));
							}
						}
						((GlobalUtil)getApplication()).setProdutosList(produtosList);
					}
					return true;
				}
				// Linear search that returns the first index whose product id matches, or -1 if
				// none does.
				private int getProduto(List<ProdutoBean> produtosList, int produto){
					for(int i=0;i < produtosList.size();i++){
						if(produtosList.get(i).getId() == produto){
							return i;
						}
					}
					return -1;
				}
				@Override
				protected void onPostExecute(Boolean aBoolean) {
					super.onPostExecute(aBoolean);
					// The dialog is dismissed before the result dialog is shown, whether the
					// import succeeded or failed.
					pgBar.dismiss();
					if (aBoolean) {
						Util.mensagem(ConfigActivity.this,"Imagens importadas com sucesso", "Importação de imagens", MessageType.MESSAGE_INFO);
					} else {
						Util.mensagem(ConfigActivity.this,"Falha ao buscar imagem", "Importação de imagens", MessageType.MESSAGE_ERROR);
					}
				}
			}.execute();
		}

	}

	public void onLimparFavoritosClick(View view){
		Util.msgConfirm(ConfigActivity.this, "Confirma excluir todos os favoritos?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				try{
					prodFavoritoDAO.deleteAll();
					List<ProdutoBean> newList = new ArrayList<ProdutoBean>();
					for (ProdutoBean prodBean : ((GlobalUtil)getApplication()).getProdutosList()) {
						prodBean.setFavorito("N");
						newList.add(prodBean);
					}
					((GlobalUtil)getApplication()).setProdutosList(newList);
					new ToastMessage(ConfigActivity.this,"Favoritos excluídos com sucesso.");
				}catch (Exception ex){
					new ToastMessage(ConfigActivity.this,"Falha ao excluir favoritos " + ex.getMessage());
				}
			}
		},Util.Icone.ICON_QUESTION);
	}
}
