/*
 * Stand-in for the app's backend servers (REST API, registration, chat, socket.io, Google Directions),
 * for running and testing the app here; one port answers all. Start: node stubs/server.js
 * (env PORT default 4123, DATA seed default stubs/data.json, UPLOADS dir default stubs/uploads).
 * Prints "listening on <port>" when ready. Data lives in memory only; the seed is never written.
 * forgot-password prints "code for <email>: <code>" (stand-in for the mail service).
 *
 * JSON (errors: {message} with 400/404/409; times ISO UTC; days and weeks counted in Lima time):
 *  Driver D (GET /mototaxi/:id, POST /mototaxi, POST :id/historial, PUT :id/foto): {_id, nombreCompleto,
 *   correo, celular, dni, brevete, matricula, asociacion, fotoPerfil (null if none), fotoDni, fotoSoat,
 *   antecedentes, saldo, ganancias, activo, onlineStatus, ubicacion {lat,lon}, historial [{fecha, plato,
 *   ganancia, recogida, entrega}], tiempoTotalApp {años,meses,dias,horas,minutos,segundos} (time online)}
 *  GET /mototaxi/check/:phone -> 200 {exists:true, mototaxi: D + password} | 200 {exists:false}
 *  GET /mototaxi/:id/resumen -> {diario, semanal (from Monday), mensual, anual}, whole soles
 *  GET /mototaxi/:id/viajes?year&month(1-12)&day[&hour&minute&second] -> historial items of that day
 *   (with hour: only those at or after that time)
 *  Order: the seed's fields (id, dish, price, pickup/dropoff Name, Address, Location {lat,lon}, client...,
 *   status Pendiente|Asignado|Entregado) + assigned_mototaxi_id and computed timeAgo, formattedTime,
 *   totalDistance, totalTime. Saving to a driver's historial delivers that driver's Asignado order.
 *  Viaje: the seed's fields (_id, origen, destino, monto, ..., clientId, origenLat...) + fecha,
 *   estadoViaje Pendiente|En curso|Finalizado, numeroMototaxista, nombreMototaxista once accepted.
 *  POST /upload/image|audio (multipart part "file", text parts folder, name) -> {url, public_id}
 *  Chat message {_id, senderId, recipientId, type, text, imageUrl, audioUrl, durationMs, creationTime, ...};
 *   GET /api/chat/conversation/:a/:b -> {messages} (both directions, oldest first)
 *  GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng -> {status:"OK", routes:[{legs:[
 *   {distance, duration, start_location, end_location, steps:[{start_location, end_location,...}]}]}]}
 *   (straight line cut in steps, 20 km/h)
 *
 * Socket relay rules. `register` (userId, or {userId}) puts a socket in room user:<id>; `join_trip` /
 * `leave_trip` {tripId} add/remove room trip:<tripId>. A relay never goes back to its sender.
 *  - send_offer {viajeId} / driver_offer {tripId}: as-is, same name, to the viaje's clientId and trip room
 *  - offer_accepted / offer_rejected {tripId|viajeId, driverId?} from the passenger: as-is to driverId;
 *    without driverId, to the trip room
 *  - chat_message {senderId, recipientId, ...}: stored (+_id, creationTime), sent to recipientId as
 *    chat_message_received; get_message_history {clientId, motoId} -> message_history {messages}
 *  - update_driver_status {driverId, onlineStatus, latitude?, longitude?}, update_driver_location: stored
 *  Server's own: update_balance {saldo} to a driver whose historial changed its saldo; account_deleted
 *  {phone, userId} to every socket on DELETE /mototaxi/:id.
 */
const fs = require('fs');
const path = require('path');
const http = require('http');
const crypto = require('crypto');
const express = require('express');
const multer = require('multer');
const { Server } = require('socket.io');

const PORT = Number(process.env.PORT || 4123);
const seed = JSON.parse(fs.readFileSync(process.env.DATA || path.join(__dirname, 'data.json'), 'utf8'));
const UPLOADS = process.env.UPLOADS || path.join(__dirname, 'uploads');
fs.mkdirSync(UPLOADS, { recursive: true });

const now = () => new Date().toISOString();
const newId = () => crypto.randomBytes(12).toString('hex');
const digits = (s) => String(s || '').replace(/\D/g, '').slice(-9);
const mail = (s) => String(s || '').trim().toLowerCase();
const byMail = (email) => db.mototaxis.find((m) => mail(m.correo) === mail(email));
const round2 = (n) => Math.round(n * 100) / 100;

const db = {
  mototaxis: seed.mototaxis || [],
  viajes: (seed.viajes || []).map((v) => ({ fecha: now(), estadoViaje: 'Pendiente', ...v })),
  orders: (seed.orders || []).map((o) => ({ createdAt: now(), status: 'Pendiente', ...o })),
  messages: seed.messages || [],
  conversations: [],
  codes: {} // email -> recovery code
};
db.mototaxis.forEach((d) => {
  if (d.onlineStatus) d.onlineSince = Date.now();
  // A seed photo names a file of stubs/seed/, served by this server.
  if (String(d.fotoPerfil).startsWith('/seed/')) d.fotoPerfil = `http://localhost:${PORT}${d.fotoPerfil}`;
});

const LIMA = -5 * 3600e3; // Lima is UTC-5 all year
const lima = (t) => new Date(new Date(t).getTime() + LIMA); // read with getUTC*

function haversine(a, b) {
  const r = (x) => (x * Math.PI) / 180;
  const h = Math.sin(r(b.lat - a.lat) / 2) ** 2 +
    Math.cos(r(a.lat)) * Math.cos(r(b.lat)) * Math.sin(r(b.lng - a.lng) / 2) ** 2;
  return 2 * 6371000 * Math.asin(Math.sqrt(h));
}
const SPEED = 20 / 3.6; // m/s
const distText = (m) => (m < 1000 ? `${Math.round(m)} m` : `${(m / 1000).toFixed(1)} km`);
function durText(s) {
  const mins = Math.max(1, Math.round(s / 60)), h = Math.floor(mins / 60);
  return (h ? `${h} h ` : '') + `${mins % 60} min${mins % 60 === 1 ? '' : 's'}`;
}

function onlineSeconds(d) {
  return (d.segundosEnLinea || 0) + (d.onlineSince ? Math.floor((Date.now() - d.onlineSince) / 1000) : 0);
}
function setOnline(d, on) {
  if (on && !d.onlineSince) d.onlineSince = Date.now();
  if (!on && d.onlineSince) { d.segundosEnLinea = onlineSeconds(d); d.onlineSince = null; }
  d.onlineStatus = !!on;
}
function appTime(s) {
  const parts = {};
  for (const [k, n] of [['años', 31536000], ['meses', 2592000], ['dias', 86400], ['horas', 3600], ['minutos', 60], ['segundos', 1]]) {
    parts[k] = Math.floor(s / n); s %= n;
  }
  return parts;
}

function driverView(d) {
  const { password, onlineSince, segundosEnLinea, ...rest } = d;
  return {
    ...rest,
    fotoPerfil: d.fotoPerfil || null,
    saldo: round2(d.saldo || 0),
    ganancias: round2((d.historial || []).reduce((s, h) => s + (Number(h.ganancia) || 0), 0)),
    activo: d.activo !== false,
    onlineStatus: !!d.onlineStatus,
    tiempoTotalApp: appTime(onlineSeconds(d)),
    historial: d.historial || []
  };
}

function orderView(o) {
  const mins = Math.floor((Date.now() - new Date(o.createdAt).getTime()) / 60000);
  const out = {
    isHighValue: false, isViaje: false, paymentMethod: 'Efectivo', clientName: '',
    passengerCount: '1', clientPhoneNumber: '', clientId: '', pickupDistance: '', totalDistance: '', totalTime: '',
    ...o,
    timeAgo: mins < 60 ? `hace ${mins} min` : mins < 1440 ? `hace ${Math.floor(mins / 60)} h` : `hace ${Math.floor(mins / 1440)} d`,
    formattedTime: lima(o.createdAt).toISOString().slice(11, 16)
  };
  const p = o.pickupLocation, q = o.dropoffLocation;
  if (p && q && p.lat != null && q.lat != null) {
    const m = haversine({ lat: p.lat, lng: p.lon }, { lat: q.lat, lng: q.lon });
    out.totalDistance = distText(m);
    out.totalTime = durText(m / SPEED);
  }
  return out;
}

const app = express();
const server = http.createServer(app);
const io = new Server(server);
app.use(express.json());
app.use('/uploads', express.static(UPLOADS));
app.use('/seed', express.static(path.join(__dirname, 'seed')));

const bad = (res, code, message) => res.status(code).json({ message });
// withDriver/withViaje: run fn(record, req, res) for the :id record, or answer 404
const withDriver = (fn) => (req, res) => {
  const d = db.mototaxis.find((m) => m._id === req.params.id);
  d ? fn(d, req, res) : bad(res, 404, 'Mototaxi no encontrado');
};

// Drivers
app.post('/mototaxi', (req, res) => {
  const b = req.body;
  if (!b.fullName || !b.email || !b.phone || !b.password) return bad(res, 400, 'Faltan datos obligatorios');
  if (db.mototaxis.some((m) => digits(m.celular) === digits(b.phone) || mail(m.correo) === mail(b.email))) {
    return bad(res, 409, 'Celular o correo ya registrado');
  }
  const d = { _id: newId(), nombreCompleto: b.fullName, correo: b.email, celular: b.phone, password: b.password,
    saldo: 0, activo: true, onlineStatus: false, segundosEnLinea: 0, historial: [] };
  for (const k of ['dni', 'brevete', 'matricula', 'asociacion', 'fotoPerfil', 'fotoDni', 'fotoSoat', 'antecedentes']) d[k] = b[k] || '';
  db.mototaxis.push(d);
  res.status(201).json(driverView(d));
});

app.get('/mototaxi/check/:phone', (req, res) => {
  const d = db.mototaxis.find((m) => digits(m.celular) === digits(req.params.phone));
  res.json(d ? { exists: true, mototaxi: { ...driverView(d), password: d.password } } : { exists: false });
});

app.post('/mototaxi/forgot-password', (req, res) => {
  const email = req.body.email;
  if (!byMail(email)) return bad(res, 404, 'Correo no registrado');
  const code = String(crypto.randomInt(100000, 1000000));
  db.codes[mail(email)] = code;
  console.log(`code for ${mail(email)}: ${code}`);
  res.json({ message: 'Código enviado' });
});

app.post('/mototaxi/verify-code', (req, res) => {
  const { email, code } = req.body;
  if (!email || db.codes[mail(email)] !== String(code)) return bad(res, 400, 'Código inválido');
  res.json({ message: 'Código verificado' });
});

app.post('/mototaxi/reset-password', (req, res) => {
  const { email, code, password } = req.body, d = byMail(email);
  if (!d || db.codes[mail(email)] !== String(code)) return bad(res, 400, 'Código inválido');
  if (!password) return bad(res, 400, 'Falta la contraseña');
  d.password = password;
  delete db.codes[mail(email)];
  res.json({ message: 'Contraseña actualizada' });
});

app.get('/mototaxi/:id', withDriver((d, req, res) => res.json(driverView(d))));

app.delete('/mototaxi/:id', withDriver((d, req, res) => {
  db.mototaxis.splice(db.mototaxis.indexOf(d), 1);
  io.emit('account_deleted', { phone: d.celular, userId: d._id });
  res.json({ message: 'Cuenta eliminada' });
}));

app.put('/mototaxi/:id/ubicacion', withDriver((d, req, res) => {
  d.ubicacion = { lat: req.body.lat ?? null, lon: req.body.lon ?? null };
  res.json({ ubicacion: d.ubicacion });
}));

app.put('/mototaxi/:id/online-status', withDriver((d, req, res) => {
  if (typeof req.body.onlineStatus !== 'boolean') return bad(res, 400, 'onlineStatus inválido');
  setOnline(d, req.body.onlineStatus);
  res.json({ onlineStatus: d.onlineStatus });
}));

app.put('/mototaxi/:id/foto', withDriver((d, req, res) => {
  if (!req.body.fotoPerfil) return bad(res, 400, 'Falta fotoPerfil');
  d.fotoPerfil = req.body.fotoPerfil;
  res.json(driverView(d));
}));

app.post('/mototaxi/:id/historial', withDriver((d, req, res) => {
  const { plato, ganancia, recogida, entrega } = req.body;
  const g = Number(ganancia);
  if (!Number.isFinite(g)) return bad(res, 400, 'ganancia inválida');
  d.historial = d.historial || [];
  d.historial.push({ fecha: now(), plato: plato || '', ganancia: g, recogida: recogida || '', entrega: entrega || '' });
  d.saldo = round2((d.saldo || 0) + g);
  db.orders.filter((o) => o.assigned_mototaxi_id === d._id && o.status === 'Asignado').forEach((o) => { o.status = 'Entregado'; });
  io.to(`user:${d._id}`).emit('update_balance', { saldo: d.saldo });
  res.json(driverView(d));
}));

app.get('/mototaxi/:id/resumen', withDriver((d, req, res) => {
  const t = lima(Date.now());
  const dayStart = Date.UTC(t.getUTCFullYear(), t.getUTCMonth(), t.getUTCDate());
  const sum = (from) => Math.round((d.historial || []).filter((h) => lima(h.fecha).getTime() >= from)
    .reduce((s, h) => s + (Number(h.ganancia) || 0), 0));
  res.json({
    diario: sum(dayStart),
    semanal: sum(dayStart - ((t.getUTCDay() + 6) % 7) * 86400e3),
    mensual: sum(Date.UTC(t.getUTCFullYear(), t.getUTCMonth(), 1)),
    anual: sum(Date.UTC(t.getUTCFullYear(), 0, 1))
  });
}));

app.get('/mototaxi/:id/viajes', withDriver((d, req, res) => {
  const q = {};
  for (const k of ['year', 'month', 'day', 'hour', 'minute', 'second']) if (req.query[k] !== undefined) q[k] = Number(req.query[k]);
  if (![q.year, q.month, q.day].every(Number.isInteger)) return bad(res, 400, 'Faltan year, month o day');
  const from = Date.UTC(q.year, q.month - 1, q.day, q.hour || 0, q.minute || 0, q.second || 0);
  const to = Date.UTC(q.year, q.month - 1, q.day + 1);
  res.json((d.historial || []).filter((h) => { const t = lima(h.fecha).getTime(); return t >= from && t < to; }));
}));

// Orders
app.get('/orders/available', (req, res) => {
  res.json(db.orders.filter((o) => o.status === 'Pendiente' && !o.assigned_mototaxi_id).map(orderView));
});

app.get('/orders/conductor/:id/activo', (req, res) => {
  const o = db.orders.find((x) => x.assigned_mototaxi_id === req.params.id && x.status === 'Asignado');
  o ? res.json(orderView(o)) : bad(res, 404, 'Sin pedido activo');
});

app.put('/orders/:id', (req, res) => {
  const o = db.orders.find((x) => x.id === req.params.id);
  const driverId = req.body.assigned_mototaxi_id;
  if (!o) return bad(res, 404, 'Pedido no encontrado');
  if (!driverId) return bad(res, 400, 'Falta assigned_mototaxi_id');
  if (o.assigned_mototaxi_id && o.assigned_mototaxi_id !== driverId) return bad(res, 409, 'Un mototaxista ya tomó ese pedido');
  o.assigned_mototaxi_id = driverId;
  o.status = 'Asignado';
  res.json(orderView(o));
});

// Viajes
const withViaje = (fn) => (req, res) => {
  const v = db.viajes.find((x) => x._id === req.params.id);
  v ? fn(v, req, res) : bad(res, 404, 'Viaje no encontrado');
};

app.get('/viajes/pendientes', (req, res) => res.json(db.viajes.filter((v) => v.estadoViaje === 'Pendiente')));

app.get('/viajes/conductor/:numero/activo', (req, res) => {
  const v = db.viajes.find((x) => x.estadoViaje === 'En curso' && digits(x.numeroMototaxista) === digits(req.params.numero));
  v ? res.json(v) : bad(res, 404, 'Sin viaje activo');
});

app.get('/viajes/:id', withViaje((v, req, res) => res.json(v)));

app.put('/viajes/:id/aceptar', withViaje((v, req, res) => {
  const { numeroMototaxista, nombreMototaxista, nuevoMonto } = req.body;
  if (!numeroMototaxista) return bad(res, 400, 'Falta numeroMototaxista');
  if (v.estadoViaje !== 'Pendiente' && digits(v.numeroMototaxista) !== digits(numeroMototaxista)) {
    return bad(res, 409, 'Otro conductor ya aceptó este viaje');
  }
  Object.assign(v, { numeroMototaxista, nombreMototaxista: nombreMototaxista || '', estadoViaje: 'En curso' });
  if (nuevoMonto) v.monto = String(nuevoMonto);
  res.json(v);
}));

app.put('/viajes/:id/finalizar', withViaje((v, req, res) => {
  v.estadoViaje = 'Finalizado';
  v.fechaFin = now();
  res.json(v);
}));

app.delete('/viajes/:id', withViaje((v, req, res) => {
  db.viajes.splice(db.viajes.indexOf(v), 1);
  res.json({ message: 'Viaje eliminado' });
}));

// Uploads
const upload = multer({
  storage: multer.diskStorage({ destination: UPLOADS, filename: (req, f, cb) => cb(null, newId() + path.extname(f.originalname || '')) }),
  limits: { fileSize: 20e6 }
});
const uploadRoute = (req, res) => {
  const f = (req.files || [])[0];
  if (!f) return bad(res, 400, 'Falta el archivo');
  const folder = req.body.folder || 'uploads';
  res.json({ url: `${req.protocol}://${req.get('host')}/uploads/${f.filename}`, public_id: `${folder}/${req.body.name || f.filename}` });
};
app.post('/upload/image', upload.any(), uploadRoute);
app.post('/upload/audio', upload.any(), uploadRoute);

// Chat
const between = (a, b) => db.messages
  .filter((m) => (m.senderId === a && m.recipientId === b) || (m.senderId === b && m.recipientId === a))
  .sort((x, y) => x.creationTime.localeCompare(y.creationTime));

app.post('/api/chat/conversation/start', (req, res) => {
  const { clientId, clientName, motoId, motoName } = req.body;
  if (!clientId || !motoId) return bad(res, 400, 'Faltan clientId o motoId');
  let c = db.conversations.find((x) => [x.clientId, x.motoId].sort().join() === [clientId, motoId].sort().join());
  if (!c) db.conversations.push((c = { _id: newId(), clientId, clientName, motoId, motoName, createdAt: now() }));
  res.json(c);
});

app.get('/api/chat/conversation/:a/:b', (req, res) => res.json({ messages: between(req.params.a, req.params.b) }));

app.delete('/chat/message/:id', (req, res) => {
  const i = db.messages.findIndex((m) => m._id === req.params.id);
  if (i < 0) return bad(res, 404, 'Mensaje no encontrado');
  db.messages.splice(i, 1);
  res.json({ message: 'Mensaje eliminado' });
});

// Route service (Google Directions shape)
app.get('/maps/api/directions/json', (req, res) => {
  const parse = (s) => { const [lat, lng] = String(s || '').split(',').map(Number); return { lat, lng }; };
  const a = parse(req.query.origin), b = parse(req.query.destination);
  if (![a.lat, a.lng, b.lat, b.lng].every(Number.isFinite)) return res.json({ status: 'INVALID_REQUEST', routes: [] });
  const total = haversine(a, b);
  const n = Math.max(1, Math.min(10, Math.ceil(total / 250)));
  const pt = (i) => ({ lat: +(a.lat + ((b.lat - a.lat) * i) / n).toFixed(6), lng: +(a.lng + ((b.lng - a.lng) * i) / n).toFixed(6) });
  const leg = (m) => ({ distance: { text: distText(m), value: Math.round(m) }, duration: { text: durText(m / SPEED), value: Math.round(m / SPEED) } });
  const steps = [];
  for (let i = 0; i < n; i++) steps.push({ start_location: pt(i), end_location: pt(i + 1), ...leg(total / n) });
  res.json({ status: 'OK', routes: [{ legs: [{ ...leg(total), start_location: a, end_location: b, steps }] }] });
});

app.use((req, res) => bad(res, 404, `No existe ${req.method} ${req.path}`));

// Sockets
const obj = (x) => (x && typeof x === 'object' ? x : {});

io.on('connection', (socket) => {
  const relay = (rooms, event, data) => { if (rooms.length) socket.to(rooms).emit(event, data); };

  socket.on('register', (x) => {
    const id = typeof x === 'string' ? x : obj(x).userId;
    if (id) socket.join(`user:${id}`);
  });
  socket.on('join_trip', (x) => { const d = obj(x); if (d.tripId) socket.join(`trip:${d.tripId}`); });
  socket.on('leave_trip', (x) => { const d = obj(x); if (d.tripId) socket.leave(`trip:${d.tripId}`); });

  const toClient = (event, tripId, data) => {
    const v = db.viajes.find((x) => x._id === tripId);
    relay([v && v.clientId && `user:${v.clientId}`, tripId && `trip:${tripId}`].filter(Boolean), event, data);
  };
  socket.on('send_offer', (x) => { const d = obj(x); toClient('send_offer', d.viajeId, d); });
  socket.on('driver_offer', (x) => { const d = obj(x); toClient('driver_offer', d.tripId, d); });

  for (const event of ['offer_accepted', 'offer_rejected']) {
    socket.on(event, (x) => {
      const d = obj(x), trip = d.tripId || d.viajeId;
      relay(d.driverId ? [`user:${d.driverId}`] : trip ? [`trip:${trip}`] : [], event, d);
    });
  }

  socket.on('chat_message', (x) => {
    const d = obj(x);
    if (!d.senderId || !d.recipientId) return;
    const m = { ...d, _id: newId(), type: d.type || 'text', creationTime: now() };
    db.messages.push(m);
    relay([`user:${d.recipientId}`], 'chat_message_received', m);
  });
  socket.on('get_message_history', (x) => {
    const d = obj(x);
    socket.emit('message_history', { messages: between(d.clientId, d.motoId) });
  });

  const located = (d) => {
    const m = db.mototaxis.find((x) => x._id === d.driverId);
    if (m && d.latitude != null && d.longitude != null) m.ubicacion = { lat: d.latitude, lon: d.longitude };
    return m;
  };
  socket.on('update_driver_status', (x) => {
    const d = obj(x), m = located(d);
    if (m && typeof d.onlineStatus === 'boolean') setOnline(m, d.onlineStatus);
  });
  socket.on('update_driver_location', (x) => located(obj(x)));
});

server.listen(PORT, () => console.log(`listening on ${PORT}`));
